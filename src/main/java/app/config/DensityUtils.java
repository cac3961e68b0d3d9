/*
 * Converts dp to whole pixels using the app context's display density, rounding half up.
 */
package app.config;

public class DensityUtils {

      /**
       * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
       */
      public static int dp2px(float dpValue){
          final float scale = PushContext.getContext().getResources().getDisplayMetrics().density;
          return (int) (dpValue * scale + 0.5f);
      }
}
