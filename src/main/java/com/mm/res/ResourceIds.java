/*
 * Holds resource id constants as nested static int fields.
 */
package com.mm.res;

public final class ResourceIds {

	public ResourceIds() {
	}

	public static final class StringIds {

		/**
		 * A fixed resource id value; it must match the one the resource build assigns.
		 */
		public static final int test_encrypt = 2131034119;

		public StringIds() {
		}
	}
}
