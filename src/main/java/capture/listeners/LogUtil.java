/*
 * Static helpers for tagged Android logging, character interleaving of two strings, and a request
 * loop that follows redirects. Each log method builds a tag from the component and checks
 * Log.isLoggable for its level before formatting, so disabled levels skip String.format entirely.
 * fetchFollowingRedirects runs an action, and while the response carries a redirect URL it builds
 * a new request from that URL and runs the action again, bounded by a limit.
 */
package capture.listeners;

import android.os.Build;
import android.util.Log;

import java.net.URL;

public final class LogUtil {
	public static void debug(String component, String message, Object arg) {
		String name = tag(component);
		if(Log.isLoggable(name, Log.DEBUG)) {
			Log.d(name, String.format(message, arg));
		}
	}

	public static void debugArgs(String component, String message, Object ...args) {
		String name = tag(component);
		if(Log.isLoggable(name, Log.DEBUG)) {
			Log.d(name, String.format(message, args));
		}
	}

	public static void error(String component, String message, Throwable e) {
		String name = tag(component);
		if(Log.isLoggable(name, Log.ERROR)) {
			Log.e(name, message, e);
		}
	}

	/**
	 * Before API 26 the prefixed tag is cut to 23 characters, the length Log.isLoggable accepts on
	 * those versions; from API 26 the full prefixed name is returned.
	 */
	public static String tag(String component) {
		if(Build.VERSION.SDK_INT<26) {
			component = app.util.RotationHelper.withPrefix("TRuntime.", component);
			if(component.length()>23) component = component.substring(0, 23);
			return component;
		}
		else {
			return app.util.RotationHelper.withPrefix("TRuntime.", component);
		}
	}

	public static void info(String component, String message, Object arg) {
		String name = tag(component);
		if(Log.isLoggable(name, Log.INFO)) {
			Log.i(name, String.format(message, arg));
		}
	}

	/**
	 * Alternates characters starting with str1: "abc" and "12" give "a1b2c", "ab" and "12" give
	 * "a1b2", and two empty strings give an empty string.
	 */
	public static String interleave(String str1, String str2) {
		int lengthDifference = str1.length() - str2.length();

		// The first string must be as long as the second one or exactly one character longer.
		if (lengthDifference < 0 || lengthDifference > 1) {
			throw new IllegalArgumentException("Invalid input received");
		}

		StringBuilder result = new StringBuilder(str1.length() + str2.length());
		for (int i = 0; i < str1.length(); i++) {
			result.append(str1.charAt(i));
			if (str2.length() > i) {
				result.append(str2.charAt(i));
			}
		}

		return result.toString();
	}

  /**
   * The action runs at most redirectLimit times, or once when the limit is below 1, and the last
   * result is returned even if it still names a redirect; for example limit 2 with two chained
   * redirects runs the original request and one redirect.
   */
  public static <TInput, TResult, TException extends Throwable> TResult fetchFollowingRedirects(
      int redirectLimit,
      TInput input,
      e.c.a.a.i.b_2<TInput, TResult, TException> actionOnInput,
      e.c.a.a.j.b0.a_2<TInput, TResult> shouldFollowRedirect)
      throws TException {
    if (redirectLimit < NO_REDIRECTS_LEFT) {
      return (TResult) actionOnInput.a(input);
    }

    int redirectionsLeft = redirectLimit;

    TResult result;
    do {
		result = (TResult) actionOnInput.a(input);
      // Repeat the request against the redirect URL of the response, if it has one
      e.c.a.a.i.d_2.a_2 request = (e.c.a.a.i.d_2.a_2) input;
      e.c.a.a.i.d_2.b_2 response = (e.c.a.a.i.d_2.b_2) result;
      URL redirectUrl = response.b;
      if (redirectUrl != null) {
			LogUtil.debug("CctTransportBackend", "Following redirect to: %s", redirectUrl);
        // The new request takes the response's redirect URL and keeps b and c from the previous
        // request.
        input = (TInput) new e.c.a.a.i.d_2.a_2(response.b, request.b, request.c);
      } else {
        input = null;
      }
      --redirectionsLeft;
    } while (input != null && redirectionsLeft >= NO_REDIRECTS_LEFT);

    return result;
  }

	private static final int NO_REDIRECTS_LEFT = 1;
}
