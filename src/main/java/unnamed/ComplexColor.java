/*
 * Holds one of three payloads tagged by kind, and for kind 0 builds itself from an XML color
 * resource. inflate finds the first element and either hands a selector to ColorStateListInflater
 * or turns a gradient, with its attributes and item children, into a linear, sweep or radial
 * Shader. isStateful looks at the color state list only when no shader is held, and toString
 * prints a status line for kind 1.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Kind 0 holds a shader or a color state list, kind 1 an HTTP status line.
public final class ComplexColor {
   /**
    * Holds the ColorStateList for kind 0 and the status message for kind 1; the kind 2 constructor
    * stores a String here.
    */
   public final Object colorStates;
   public final int kind;
   /**
    * For kind 0 this is the selector's default color, or 0 for gradients; for kind 1 it is the
    * status code.
    */
   public int defaultColor;
   /**
    * Holds the Shader for kind 0 (null for a selector), the HttpProtocol for kind 1 and the list
    * passed to the kind 2 constructor.
    */
   public final Object shader;

   public ComplexColor(int defaultColor, String colorStates, ArrayList shader) {
      this.kind = 2;
      this.defaultColor = defaultColor;
      this.colorStates = colorStates;
      this.shader = shader;
   }

   public ComplexColor(HttpProtocol protocol, int code, String message) {
      this.kind = 1;
      this.shader = protocol;
      this.defaultColor = code;
      this.colorStates = message;
   }

   public ComplexColor(Shader shader, ColorStateList colorStates, int defaultColor) {
      this.kind = 0;
      this.shader = shader;
      this.colorStates = colorStates;
      this.defaultColor = defaultColor;
   }

   public static ComplexColor inflate(Resources resources, int resId, Resources.Theme theme) throws IOException, XmlPullParserException {
      XmlResourceParser parser = resources.getXml(resId);
      AttributeSet attrs = Xml.asAttributeSet(parser);

      int type;
      // The loop stops at the first element or at the end of an empty document.
      do {
         type = parser.next();
      } while(type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);

      if (type != XmlPullParser.START_TAG) {
         throw new XmlPullParserException("No start tag found");
      }

      String tagName = parser.getName();
      // Only gradient and selector roots are accepted; any other root tag fails, with the parser
      // position in the message.
      if (!tagName.equals("gradient")) {
         if (!tagName.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": unsupported complex color tag " + tagName);
         }
         // A selector becomes a plain color state list with no shader, and its default color is
         // kept for callers that need a single value.
         ColorStateList colorStateList = ColorStateListInflater.inflate(resources, parser, attrs, theme);
         int defaultColor = colorStateList.getDefaultColor();
         return new ComplexColor((Shader)null, colorStateList, defaultColor);
      }

      String gradientTag = parser.getName();
      if (!gradientTag.equals("gradient")) {
         throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag " + gradientTag);
      }

      TypedArray array = FloatFormatter.obtainAttributes(resources, theme, attrs, GradientStyleables.GradientColor);
      int startXIndex = GradientStyleables.GradientColor_android_startX;
      // Each attribute is read from the array only when the tag itself names it. An absent one is
      // 0, so a gradient without type becomes linear and one without tileMode clamps.
      float startX = !FloatFormatter.hasAttribute(parser, "startX") ? 0.0F : array.getFloat(startXIndex, 0.0F);
      int startYIndex = GradientStyleables.GradientColor_android_startY;
      float startY = !FloatFormatter.hasAttribute(parser, "startY") ? 0.0F : array.getFloat(startYIndex, 0.0F);
      int endXIndex = GradientStyleables.GradientColor_android_endX;
      float endX = !FloatFormatter.hasAttribute(parser, "endX") ? 0.0F : array.getFloat(endXIndex, 0.0F);
      int endYIndex = GradientStyleables.GradientColor_android_endY;
      float endY = !FloatFormatter.hasAttribute(parser, "endY") ? 0.0F : array.getFloat(endYIndex, 0.0F);
      int centerXIndex = GradientStyleables.GradientColor_android_centerX;
      float centerX = !FloatFormatter.hasAttribute(parser, "centerX") ? 0.0F : array.getFloat(centerXIndex, 0.0F);
      int centerYIndex = GradientStyleables.GradientColor_android_centerY;
      float centerY = !FloatFormatter.hasAttribute(parser, "centerY") ? 0.0F : array.getFloat(centerYIndex, 0.0F);
      int typeIndex = GradientStyleables.GradientColor_android_type;
      int gradientType = !FloatFormatter.hasAttribute(parser, "type") ? 0 : array.getInt(typeIndex, 0);
      int startColorIndex = GradientStyleables.GradientColor_android_startColor;
      int startColor = !FloatFormatter.hasAttribute(parser, "startColor") ? 0 : array.getColor(startColorIndex, 0);
      // Whether centerColor was given decides below between a two-stop and a three-stop gradient
      // when there are no item children.
      boolean hasCenterColor = FloatFormatter.hasAttribute(parser, "centerColor");
      int centerColorIndex = GradientStyleables.GradientColor_android_centerColor;
      int centerColor = !FloatFormatter.hasAttribute(parser, "centerColor") ? 0 : array.getColor(centerColorIndex, 0);
      int endColorIndex = GradientStyleables.GradientColor_android_endColor;
      int endColor = !FloatFormatter.hasAttribute(parser, "endColor") ? 0 : array.getColor(endColorIndex, 0);
      int tileModeIndex = GradientStyleables.GradientColor_android_tileMode;
      int tileMode = !FloatFormatter.hasAttribute(parser, "tileMode") ? 0 : array.getInt(tileModeIndex, 0);
      int radiusIndex = GradientStyleables.GradientColor_android_gradientRadius;
      float gradientRadius = !FloatFormatter.hasAttribute(parser, "gradientRadius") ? 0.0F : array.getFloat(radiusIndex, 0.0F);
      array.recycle();

      // Direct children sit one level below the gradient; for a gradient at depth 1 they are at
      // depth 2.
      int innerDepth = parser.getDepth() + 1;
      ArrayList<Float> offsets = new ArrayList<>(20);
      ArrayList<Integer> colors = new ArrayList<>(20);

      // Collect the <item> children of the gradient.
      while(true) {
         int next = parser.next();
         if (next == XmlPullParser.END_DOCUMENT) {
            break;
         }

         int depth = parser.getDepth();
         // An end tag above child depth closes the gradient.
         if (depth < innerDepth && next == XmlPullParser.END_TAG) {
            break;
         }

         // Only item tags at child depth count; deeper elements and other tag names are skipped
         // while the loop keeps reading.
         if (next == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {
            TypedArray itemArray = FloatFormatter.obtainAttributes(resources, theme, attrs, GradientStyleables.GradientColorItem);
            int colorIndex = GradientStyleables.GradientColorItem_android_color;
            boolean hasColor = itemArray.hasValue(colorIndex);
            int offsetIndex = GradientStyleables.GradientColorItem_android_offset;
            boolean hasOffset = itemArray.hasValue(offsetIndex);
            // An item that lacks either color or offset aborts the whole inflate instead of being
            // skipped.
            if (!hasColor || !hasOffset) {
               throw new XmlPullParserException(parser.getPositionDescription() + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
            }

            int color = itemArray.getColor(colorIndex, 0);
            float offset = itemArray.getFloat(offsetIndex, 0.0F);
            itemArray.recycle();
            colors.add(color);
            offsets.add(offset);
         }
      }

      ColorStops stops;
      // Any item children replace start, center and end colors entirely; two items at offsets 0.2
      // and 0.8 give exactly those two stops.
      if (colors.size() > 0) {
         stops = new ColorStops();
         int size = colors.size();
         stops.colors = new int[size];
         stops.offsets = new float[size];

         for(int i = 0; i < size; ++i) {
            stops.colors[i] = colors.get(i);
            stops.offsets[i] = offsets.get(i);
         }
      } else {
         stops = null;
      }

      // Without items the stops fall back to the tag colors: startColor red and endColor blue give
      // colors {red, blue} at offsets {0, 1}, and adding centerColor puts it at 0.5.
      if (stops == null) {
         if (hasCenterColor) {
            stops = new ColorStops();
            stops.colors = new int[]{startColor, centerColor, endColor};
            stops.offsets = new float[]{0.0F, 0.5F, 1.0F};
         } else {
            stops = new ColorStops();
            stops.colors = new int[]{startColor, endColor};
            stops.offsets = new float[]{0.0F, 1.0F};
         }
      }

      Shader shader;
      // Type 1 builds a radial gradient, type 2 a sweep gradient and any other value a linear one;
      // the sweep case takes no tile mode.
      if (gradientType != 1) {
         if (gradientType != 2) {
            // tileMode 1 maps to REPEAT, 2 to MIRROR, and anything else, including the absent
            // default 0, to CLAMP.
            Shader.TileMode mode = tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR
                    : Shader.TileMode.REPEAT;
            shader = new LinearGradient(startX, startY, endX, endY, stops.colors, stops.offsets, mode);
         } else {
            shader = new SweepGradient(centerX, centerY, stops.colors, stops.offsets);
         }
      } else {
         // A radial gradient needs a positive radius, so the absent default of 0 fails here.
         if (gradientRadius <= 0.0F) {
            throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
         }

         Shader.TileMode mode = tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR
                 : Shader.TileMode.REPEAT;
         shader = new RadialGradient(centerX, centerY, gradientRadius, stops.colors, stops.offsets, mode);
      }

      return new ComplexColor(shader, null, 0);
   }

   public boolean isStateful() {
      // When a shader is set the result is false, whatever the state list holds.
      if ((Shader)this.shader == null) {
         ColorStateList colorStateList = (ColorStateList)this.colorStates;
         if (colorStateList != null && colorStateList.isStateful()) {
            return true;
         }
      }

      return false;
   }

   @Override
   public String toString() {
      switch(this.kind) {
         case 1:
            StringBuilder builder = new StringBuilder();
            // Only HTTP_1_0 prints as HTTP/1.0, and every other protocol value prints as HTTP/1.1;
            // for example, code 200 with message OK gives HTTP/1.1 200 OK.
            if ((HttpProtocol)this.shader == HttpProtocol.HTTP_1_0) {
               builder.append("HTTP/1.0");
            } else {
               builder.append("HTTP/1.1");
            }

            builder.append(' ');
            builder.append(this.defaultColor);
            builder.append(' ');
            builder.append((String)this.colorStates);
            return builder.toString();
         default:
            return super.toString();
      }
   }
}
