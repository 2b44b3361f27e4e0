/*
 * Fills a set of view properties (alpha, visibility, visibility mode and motion progress) from an
 * XML attribute set and marks the set as loaded.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class ViewPropertySet {
   public float alpha;
   public boolean loaded;
   public float motionProgress;
   public int visibility;
   public int visibilityMode;

   public final void readAttributes(Context context, AttributeSet attrs) {
      TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.PropertySet);
      this.loaded = true;
      int indexCount = array.getIndexCount();

      // Only attributes actually present are visited, and each read uses the current field as its
      // default, so absent attributes keep their earlier values.
      for(int i = 0; i < indexCount; ++i) {
         int index = array.getIndex(i);
         if (index == StyleableIds.PropertySet_android_alpha) {
            this.alpha = array.getFloat(index, this.alpha);
         } else if (index == StyleableIds.PropertySet_android_visibility) {
            // The raw value serves as an index into the table below, so it must fall within the
            // table's length.
            this.visibility = array.getInt(index, this.visibility);
            // Translate the attribute value through the visibility table.
            this.visibility = androidx.constraintlayout.widget.ConstraintSet.VISIBILITY_FLAGS[this.visibility];
         } else if (index == StyleableIds.PropertySet_visibilityMode) {
            this.visibilityMode = array.getInt(index, this.visibilityMode);
         } else if (index == StyleableIds.PropertySet_motionProgress) {
            this.motionProgress = array.getFloat(index, this.motionProgress);
         }
      }

      array.recycle();
   }
}
