/*
 * Checks three library helpers directly, with no screen started. It tests the font style distance
 * on two style pairs and the text of the null-check exception. It also tests that a binder holder
 * writes and reads back one shared binder through parcels.
 */
package ru.dradatra.mycarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.fonts.FontStyle;
import android.os.Parcel;

import R.NullChecks;
import binder.BinderHolder;
import font.compat.Api29TypefaceCompatImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: first-commit parts that no job calls work as written. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest
{
    @Test
    public void styleDistanceNullChecksAndBinderHolderWorkAsWritten()
    {
        // Bold italic against normal upright scores 5, and a weight gap of 50 with the same slant
        // scores 0, so small weight differences add nothing to the distance.
        assertEquals(5, Api29TypefaceCompatImpl.styleDistance(
                new FontStyle(FontStyle.FONT_WEIGHT_BOLD, FontStyle.FONT_SLANT_ITALIC),
                new FontStyle(FontStyle.FONT_WEIGHT_NORMAL, FontStyle.FONT_SLANT_UPRIGHT)));
        assertEquals(0, Api29TypefaceCompatImpl.styleDistance(new FontStyle(450, 0), new FontStyle(400, 0)));

        try
        {
            // The helper must throw, so reaching fail() means the null went unreported.
            NullChecks.checkParameterNotNull(null, "name");
            fail();
        } catch (NullPointerException e)
        {
            // The top stack frame is this test method, not the helper, and the message names the
            // calling class, that method and the given parameter name.
            assertEquals("styleDistanceNullChecksAndBinderHolderWorkAsWritten", e.getStackTrace()[0].getMethodName());
            assertEquals("Parameter specified as non-null is null: method " + getClass().getName()
                    + ".styleDistanceNullChecksAndBinderHolderWorkAsWritten, parameter name", e.getMessage());
        }

        BinderHolder holder = new BinderHolder();
        Parcel first = Parcel.obtain();
        Parcel second = Parcel.obtain();
        // Both parcels are written from one holder, so they must carry the very same binder
        // object, not two equal ones.
        holder.writeToParcel(first, 0);
        holder.writeToParcel(second, 0);
        first.setDataPosition(0);
        second.setDataPosition(0);
        assertSame(first.readStrongBinder(), second.readStrongBinder());
        second.setDataPosition(0);
        // Reading the second parcel again through CREATOR gives a holder whose binder is the one
        // the original holder owns.
        assertSame(holder.binder.asBinder(), BinderHolder.CREATOR.createFromParcel(second).binder.asBinder());
    }
}
