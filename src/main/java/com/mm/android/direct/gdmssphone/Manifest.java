/*
 * Names the app's two custom permissions, each the package com.mm.android.direct.pmobplus followed
 * by a permission suffix.
 */
package com.mm.android.direct.gdmssphone;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.mm.android.direct.pmobplus.permission.C2D_MESSAGE";
    public static final java.lang.String JPUSH_MESSAGE="com.mm.android.direct.pmobplus.permission.JPUSH_MESSAGE";
  }
}
