/*
 * Static argument checks, three-way comparisons and a shared identity function.
 */
package app.util.checks;

import app.util.function.Function;

public final class Preconditions {

	public static <T> T requireNonNull(T obj, String message) {

		if (obj==null) {
			throw new NullPointerException(message);
		}
		return obj;
	}

	public static int checkPositive(int value, String message) {

		if (value<=0) {
			// For value 0 and message "count" this throws "count > 0 required but it was 0".
			throw new IllegalArgumentException(message +" > 0 required but it was " +value);
		}
		return value;
	}

	public static int compareInts(int a, int b) {

		// Uses comparisons rather than subtraction, so inputs such as Integer.MIN_VALUE and 1
		// cannot overflow.
		return (a<b ? -1 : (a>b ? 1 : 0));
	}

	public static int compareLongs(long a, long b) {

		return (a<b ? -1 : (a>b ? 1 : 0));
	}

	static final class IdentityFunction implements Function<Object, Object> {

		@Override
		public Object apply(Object value) {
			return value;
		}
	};

	/**
	 * A single shared instance, reachable within the package.
	 */
	static final Function<Object,Object> IDENTITY = new IdentityFunction();

}
