/*
 * Streams PCM audio produced by native code through an AudioTrack on a dedicated thread, and
 * reacts to activity pause and resume. start builds the track, launches the playback thread and
 * blocks on lock until that thread reports whether play() succeeded. run repeatedly fills the
 * shared direct buffer via NativeGetData and pushes it to the track until playing is cleared by
 * stop, a write error or an exception, then releases the track. Lifecycle callbacks either drive a
 * foreground service notification or pause and resume the track directly, all using one
 * notification id.
 */
package com.e1c.mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;

import java.nio.ByteBuffer;

import compat.ForegroundCompat;

public class AudioTrackImpl implements Runnable, LifecycleListener
{
	public long nativeHandle;
	public AudioTrack audioTrack;
	public final int sampleRate;
	public final int channelCount;
	public ByteBuffer buffer;
	public String error;
	public final Object lock = new Object();
	public volatile boolean playing;
	public boolean hasData;
	public int bytesWritten;
	public boolean foreground;

	public AudioForegroundService service;
	public final AudioServiceConnection serviceConnection = new AudioServiceConnection(this, 1);

	private static native int NativeGetData(long nativeHandle, ByteBuffer buffer);

	public boolean start()
	{
		toString();

		AudioAttributes attributes = new AudioAttributes.Builder().
				setUsage(AudioAttributes.USAGE_MEDIA).
				setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).
				build();
		// The encoding is 8-bit when channelCount is 1 and 16-bit otherwise, while the channel
		// mask stays mono; isPlaying later uses channelCount as the bytes per frame.
		int downToByte = AudioFormat.ENCODING_PCM_16BIT;
		if (channelCount == 1)
			downToByte = AudioFormat.ENCODING_PCM_8BIT;
		// This minimum size is both the track's buffer size and the capacity of the direct buffer
		// that the native side fills each round.
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, downToByte);

		toString();
		int streamType = AudioTrack.MODE_STREAM;
		buffer = ByteBuffer.allocateDirect(bufferSize);
		toString();

		try
		{
			AudioFormat format = new AudioFormat.Builder()
					.setEncoding(downToByte)
					.setSampleRate(sampleRate)
					.setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();
			audioTrack = new AudioTrack(attributes, format, buffer.capacity(), streamType, 0);
			if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				// release also unregisters the lifecycle listener, so a failed start leaves no
				// listener behind.
				release();
				toString();
				error = "Initialization of audio track failed.";
				return false;
			}
		}
		catch(IllegalArgumentException ex)
		{
			release();
			error = ex.getMessage();
			toString();
			return false;
		}

		// Waiting for players state. The thread starts while the lock is held, so its notify
		// cannot come before the wait below.
		synchronized (lock)
		{
			new Thread(this).start();
			try
			{
				// The wait ends when run calls notifyAll after play(); an interrupt is ignored and
				// control falls through to the playing check.
				lock.wait();
			}
			catch (InterruptedException ignore)
			{
			}
		}

		// run sets playing before notifying, so here it reflects whether play() actually reached
		// PLAYSTATE_PLAYING.
		if(!playing)
		{
			release();
			toString();
			error = "Audio device is busy.";
			return false;
		}

		return true;
	}

	@Override
	public final void run()
	{
		toString();
		try
		{
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			audioTrack.play();

			playing = audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;

			synchronized (lock)
			{
				lock.notifyAll();
			}

			Thread.sleep(100);

			while(playing)
			{
				// The result is taken as the number of bytes placed in buffer; zero or less means
				// nothing to play yet.
				int wr = NativeGetData(nativeHandle, buffer);
				if(wr > 0)
				{
					hasData = true;
					int offset = 0;
					while (offset < wr && playing)
					{
						int cnt = wr - offset;
						// A non-blocking write may accept only part of the request and advances
						// the buffer position by what it took, so the next pass sends the rest.
						// For example, with wr 4096 and 3000 accepted, offset becomes 3000 and the
						// next cnt is 1096.
						int written = audioTrack.write(buffer, cnt, AudioTrack.WRITE_NON_BLOCKING);

						if (written != cnt)
						{
							if (written < 0)
							{
								error = "AudioTrack.write() failed: " + written;
								toString();
								playing = false;
								break;
							}
							if (written == 0)
								Thread.sleep(5); // the track buffer is full.
						}

						offset += written;
						bytesWritten += written;
					}

					// Resets the position so the next native fill and the writes start at the
					// beginning of the buffer.
					buffer.rewind();
				}
				else
				{
					// there is currently no data to play.
					Thread.sleep(10);
				}
			}
		}
		catch(Throwable ex)
		{
			error = "Audio track playing error: " + ex.getMessage();
			toString();
			playing = false;
		}

		// Reached on every exit from the loop: stop, a failed write or any thrown error.
		release();
	}

	/**
	 * Returns true between start and the first data. After that, playback counts as ongoing while
	 * the head lags the written frames, e.g. bytesWritten 8000 with channelCount 2 gives 4000
	 * frames, so a head of 3500 is true and 4000 is false.
	 */
	public boolean isPlaying()
	{
		if(playing)
		{// we have been told to start.
		 // No data from the native side yet.
			if(hasData)
			{
				// The music has stopped if the state is stopped.
				if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
					return false;
				// Compare the frames written with the frames already played.
				int bytesPerSample = channelCount;
				int totalBytesTotal = bytesWritten;
				int wroteFrames = totalBytesTotal / bytesPerSample;
				int playbackHeadFrames = audioTrack.getPlaybackHeadPosition();
				boolean isPlaying = playbackHeadFrames < wroteFrames;
				return isPlaying;
			}
			return true;
		}
		return false;
	}

	public AudioTrackImpl(long nativeHandle, int sampleRate, int channelCount, boolean foreground)
	{
		toString();
		this.nativeHandle = nativeHandle;
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
		this.foreground = foreground;
		// Registration is undone in release.
		App.sActivity.addLifecycleListener(this);
	}

	public final void release()
	{
		toString();
		if(audioTrack != null)
		{
			audioTrack.release();
			audioTrack = null;
		}
		App.sActivity.removeLifecycleListener(this);
	}

	public String getError()
	{
		toString();
		return error;
	}

	/**
	 * In foreground mode with a bound service, it posts the in-progress notification. This goes
	 * through startForeground on API 28 and later and through a plain notify below that. Any
	 * failure drops back to non-foreground mode. Otherwise a playing track is paused and a paused
	 * notification is shown.
	 */
	@Override
	public final void onPause()
	{
		toString();
		final Context ctx = App.sActivity;
		if(foreground)
		{
			try
			{
				if(service != null)
				{
					Notification notification = MultimediaToolsImpl.buildNotification(
							ctx, Utils.NativeLoadString("IDS_MULTIMEDIATOOLS_AUDIOPLAYING_IN_PROGRESS"));
					if(Build.VERSION.SDK_INT >= 30/*Build.VERSION_CODES.R*/)
					{
						ForegroundCompat.startForeground(service, notification);
					}
					else if (Build.VERSION.SDK_INT >= 28/*Build.VERSION_CODES.P*/)
					{
						service.startForeground(1895825408, notification);
					}
					else
					{
						NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
						manager.notify(1895825408, notification);
					}
				}
			}
			catch(Throwable ex)
			{
				foreground = false;
			}
		}
		else
		{
			if (audioTrack != null)
			{
				switch (audioTrack.getPlayState())
				{
					case AudioTrack.PLAYSTATE_PLAYING:
						toString();
						audioTrack.pause();
						String paused = Utils.NativeLoadString("IDS_MULTIMEDIATOOLS_AUDIOPLAYING_PAUSED");
						Notification notification = MultimediaToolsImpl.buildNotification(ctx, paused);
						NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
						manager.notify(1895825408, notification);
						break;
				}
			}
		}
	}

	@Override
	public final void onResume()
	{
		toString();
		final Context ctx = App.sActivity;
		if(foreground)
		{
			// stopForeground(true) removes the notification, so the cancel below is skipped.
			if (Build.VERSION.SDK_INT >= 28/*Build.VERSION_CODES.P*/)
			{
				if(service != null)
					service.stopForeground(true);
				return;
			}
		}
		else
		{
			if (audioTrack == null)
				return;
			// Only a track paused by onPause is restarted; other states leave the notification
			// untouched.
			switch (audioTrack.getPlayState())
			{
				case AudioTrack.PLAYSTATE_PAUSED:
					toString();
					audioTrack.play();
					break;
				default:
					return;
			}
		}
		// Playback continues in the foreground, the notification is no longer needed.
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1895825408);
	}

	@Override
	public final void onStart(){}

	@Override
	public final void onStop(){}

	@Override
	public final void onRotate(){}

	/**
	 * Clearing playing ends the run loop, and the zero handle stops further native calls from
	 * being made with the old value. In foreground mode it unbinds the service, or cancels the
	 * notification if no service is bound.
	 */
	public void stop()
	{
		toString();
		playing = false;
		nativeHandle = 0;
		if(foreground)
		{
			final Context ctx = App.sActivity;
			if(service != null)
			{
				ctx.unbindService(serviceConnection);
				service = null;
			}
			else
			{
				NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(1895825408);
			}
		}
	}

	@Override
	public final void onDestroy()
	{
		stop();
		release();
	}
}
