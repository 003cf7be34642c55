/*
 * Builds the activity named by the app's launcher intent and lets the main looper run the work
 * queued during setup. It then draws the window's decor view into a bitmap saved as a PNG file,
 * and prints the text of each shown, non-empty TextView in the view tree. It makes no assertions,
 * so it fails only if launching, drawing or writing the file throws.
 */
package com.mm.android.direct.gdmssphone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its launcher would, writes a screenshot to target/screen.png and prints the
 * texts on screen. Run: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp
{
    @Test
    public void launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch activity's class is loaded by name and must extend CCTVMainActivity;
        // asSubclass throws ClassCastException otherwise.
        CCTVMainActivity activity = Robolectric
                .buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(CCTVMainActivity.class),
                        intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // If layout left the decor unsized, it is measured and laid out at exactly 320 by 470
        // pixels, because Bitmap.createBitmap throws on a zero width or height.
        if (decor.getWidth() == 0)
        {
            decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 320, 470);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        // mkdirs creates the target folder when it is missing; its return value is not checked,
        // and it returns false when the folder already exists.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        // The quality argument has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
        printTexts(decor);
    }

    /**
     * Walks the tree depth first, so texts print in child order. isShown is true only when the
     * view and all its ancestors are visible, so text inside hidden panes is left out.
     */
    private static void printTexts(View view)
    {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
        {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
