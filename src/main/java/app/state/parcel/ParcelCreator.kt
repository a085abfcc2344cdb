package app.state.parcel

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.b_2
import androidx.fragment.app.c_2
import androidx.fragment.app.f0_2
import androidx.fragment.app.l0_2
import androidx.fragment.app.p0_2
import androidx.versionedparcelable.ParcelImpl
import app.badge.BadgeSavedState
import app.lifecycle.LifecycleOwners
import app.result.ActivityResult
import app.result.SearchTask
import app.scroll.GridScrollState
import app.scroll.ScrollState
import app.scroll.SettingsRepository
import app.tags.TagData
import app.touch.TouchListener
import com.google.android.material.datepicker.o_2
import java.util.Locale

/**
 * One creator serving many Parcelable types, picked by kind; reads must follow the exact order and
 * types the matching writer used.
 */
class ParcelCreator(val kind: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(parcel: Parcel): Any {
        return when (kind) {
            0 -> ParcelImpl(parcel)
            // The trailing int is read after the constructor consumed its own part of the parcel.
            1 -> TouchListener(parcel).also { it.state = parcel.readInt() }
            // Defaults are set first, then every field is overwritten from the parcel in write
            // order; nullable values travel as serializables so null survives.
            2 -> BadgeSavedState(0).also { s -> s.alpha = 255; s.number = -2; s.maxCharacterCount = -2; s.maxNumber = -2; s.visible = true; s.badgeResId = parcel.readInt(); s.backgroundColor = parcel.readSerializable() as Int?; s.textColor = parcel.readSerializable() as Int?; s.textAppearanceResId = parcel.readSerializable() as Int?; s.shapeAppearanceResId = parcel.readSerializable() as Int?; s.shapeAppearanceOverlayResId = parcel.readSerializable() as Int?; s.textShapeAppearanceResId = parcel.readSerializable() as Int?; s.textShapeAppearanceOverlayResId = parcel.readSerializable() as Int?; s.alpha = parcel.readInt(); s.text = parcel.readString(); s.number = parcel.readInt(); s.maxCharacterCount = parcel.readInt(); s.maxNumber = parcel.readInt(); s.contentDescription = parcel.readString(); s.contentDescriptionNumberless = parcel.readString(); s.quantityStringsResId = parcel.readInt(); s.gravity = parcel.readSerializable() as Int?; s.horizontalOffset = parcel.readSerializable() as Int?; s.verticalOffset = parcel.readSerializable() as Int?; s.horizontalOffsetWithText = parcel.readSerializable() as Int?; s.verticalOffsetWithText = parcel.readSerializable() as Int?; s.fontVerticalOffsetAdjustment = parcel.readSerializable() as Int?; s.extraHorizontalOffset = parcel.readSerializable() as Int?; s.extraVerticalOffset = parcel.readSerializable() as Int?; s.textHorizontalPadding = parcel.readSerializable() as Int?; s.textVerticalPadding = parcel.readSerializable() as Int?; s.visible = parcel.readSerializable() as Boolean?; s.numberLocale = parcel.readSerializable() as Locale?; s.autoAdjustToBounds = parcel.readSerializable() as Boolean? }
            3 -> b_2(parcel)
            4 -> c_2(parcel)
            5 -> f0_2().also { s -> s.a = parcel.readString(); s.b = parcel.readInt() }
            // e, f and g are reset before reading so the fields are defined even if a read throws
            // midway.
            6 -> l0_2().also { s -> s.e = null; s.f = arrayListOf(); s.g = arrayListOf(); s.a = parcel.createStringArrayList(); s.b = parcel.createStringArrayList(); s.c = parcel.createTypedArray(b_2.CREATOR); s.d = parcel.readInt(); s.e = parcel.readString(); s.f = parcel.createStringArrayList(); s.g = parcel.createTypedArrayList(c_2.CREATOR); s.h = parcel.createTypedArrayList(f0_2.CREATOR) }
            7 -> p0_2(parcel)
            8 -> {
                val start = parcel.readParcelable<o_2>(o_2::class.java.classLoader)
                val end = parcel.readParcelable<o_2>(o_2::class.java.classLoader)
                val openAt = parcel.readParcelable<o_2>(o_2::class.java.classLoader)
                val validator = parcel.readParcelable<com.google.android.material.datepicker.d_2>(com.google.android.material.datepicker.d_2::class.java.classLoader)
                // Note the argument order: validator comes before openAt, although openAt is read
                // first.
                com.google.android.material.datepicker.b_2(start, end, validator, openAt, parcel.readInt())
            }
            9 -> com.google.android.material.datepicker.d_2(parcel.readLong())
            10 -> o_2.a(parcel.readInt(), parcel.readInt())
            11 -> {
                val resultCode = parcel.readInt()
                // A leading 0 marks an absent Intent; any other value means an Intent follows.
                val intent = if (parcel.readInt() == 0) null else Intent.CREATOR.createFromParcel(parcel)
                ActivityResult(intent, resultCode)
            }
            // The IntentSender is required and the non-null assertion throws if it was written as
            // null.
            12 -> SearchTask(parcel.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!, parcel.readParcelable<Intent>(Intent::class.java.classLoader), parcel.readInt(), parcel.readInt())
            13 -> TagData(parcel).also { it.value = parcel.readValue(TagData::class.java.classLoader) as Int? }
            // Booleans are stored as one byte; any non-zero byte is true.
            14 -> LifecycleOwners(parcel).also { it.enabled = parcel.readByte() != 0.toByte() }
            15 -> ScrollState().also { s -> s.anchorPosition = parcel.readInt(); s.anchorOffset = parcel.readInt(); s.anchorFromEnd = parcel.readInt() == 1 }
            // Gaps are read only when the length is positive, so 0 or a negative length leaves
            // gaps unset.
            16 -> SettingsRepository().also { s -> s.position = parcel.readInt(); s.gapDirection = parcel.readInt(); s.hasGapAfter = parcel.readInt() == 1; val len = parcel.readInt(); if (len > 0) { parcel.readIntArray(IntArray(len).also { s.gaps = it }) } }
            else -> GridScrollState().also { s -> s.anchorPosition = parcel.readInt(); s.visibleAnchorPosition = parcel.readInt(); s.offsetCount = parcel.readInt(); if (s.offsetCount > 0) { parcel.readIntArray(IntArray(s.offsetCount).also { s.offsets = it }) }; s.lookupCount = parcel.readInt(); if (s.lookupCount > 0) { parcel.readIntArray(IntArray(s.lookupCount).also { s.lookup = it }) }; s.reverseLayout = parcel.readInt() == 1; s.anchorFromEnd = parcel.readInt() == 1; s.rtl = parcel.readInt() == 1; s.fullSpanItems = parcel.readArrayList(SettingsRepository::class.java.classLoader) }
        }
    }

    // Typed arrays are returned so that callers casting to the concrete element type keep working
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> {
        // Each branch must list the same type as the matching createFromParcel branch; unknown
        // kinds fall through to GridScrollState in both.
        return when (kind) {
            0 -> arrayOfNulls<ParcelImpl>(size)
            1 -> arrayOfNulls<TouchListener>(size)
            2 -> arrayOfNulls<BadgeSavedState>(size)
            3 -> arrayOfNulls<b_2>(size)
            4 -> arrayOfNulls<c_2>(size)
            5 -> arrayOfNulls<f0_2>(size)
            6 -> arrayOfNulls<l0_2>(size)
            7 -> arrayOfNulls<p0_2>(size)
            8 -> arrayOfNulls<com.google.android.material.datepicker.b_2>(size)
            9 -> arrayOfNulls<com.google.android.material.datepicker.d_2>(size)
            10 -> arrayOfNulls<o_2>(size)
            11 -> arrayOfNulls<ActivityResult>(size)
            12 -> arrayOfNulls<SearchTask>(size)
            13 -> arrayOfNulls<TagData>(size)
            14 -> arrayOfNulls<LifecycleOwners>(size)
            15 -> arrayOfNulls<ScrollState>(size)
            16 -> arrayOfNulls<SettingsRepository>(size)
            else -> arrayOfNulls<GridScrollState>(size)
        } as Array<Any?>
    }
}
