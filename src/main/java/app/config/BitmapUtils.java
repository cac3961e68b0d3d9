/*
 * Bitmap helpers that crop-to-fill, round corners, copy, scale down and recycle. Each producer
 * returns a new bitmap, or null on invalid input or failure, and logs the reason. The crop and
 * round-corner paths recycle a partly built output through recycleBitmap when an Exception is
 * caught. When no shrinking is needed, scaleBitmap falls back to copyBitmap, so callers still get
 * an ARGB_8888 mutable bitmap in that case.
 */
package app.config;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import app.util2.Logger2;
import com.torviria.core.utils.RoundRectPathUtils;

public class BitmapUtils {
    public static Bitmap centerCropBitmap(Bitmap srcBitmap, int targetW, int targetH) {
        // 校验源图片是否有效
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            Logger2.warn("BitmapUtils", "centerCropBitmap: source bitmap is null or recycled.");
            return null;
        }
        // 校验目标尺寸是否合法，防止除零异常和无效计算
        if (targetW <= 0 || targetH <= 0) {
            Logger2.warn("BitmapUtils", "centerCropBitmap: invalid target size.");
            Logger2.debug("BitmapUtils", "target size: w ", targetW, ",x ", targetH);
            return null;
        }
        Bitmap outputBitmap = null;
        Logger2.debug("BitmapUtils", "centerCropBitmapOptimized, srcWidth = ", srcBitmap.getWidth(), ", srcHeight = ", srcBitmap.getHeight());
        try {
            // 计算缩放比例
            float scaleX = targetW / (float) srcBitmap.getWidth();
            float scaleY = targetH / (float) srcBitmap.getHeight();
            // Taking the larger ratio makes the scaled image cover both target sides; the smaller
            // ratio would leave empty bands instead.
            float scale = Math.max(scaleX, scaleY);  // 保持宽高比铺满
            // 缩放后图片总宽高
            int scaledWidth = Math.round(srcBitmap.getWidth() * scale);
            int scaledHeight = Math.round(srcBitmap.getHeight() * scale);
            // 计算居中偏移量
            int dx = (scaledWidth - targetW) / 2;
            int dy = (scaledHeight - targetH) / 2;
            // 构造矩阵：先缩放，再移动
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(-dx, -dy);
            // 创建目标画布和 Bitmap
            Bitmap.Config config = srcBitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            outputBitmap = Bitmap.createBitmap(targetW, targetH, config);
            // 使用 Canvas 绘制
            Canvas canvas = new Canvas(outputBitmap);
            Paint paint = new Paint();  // 不启用抗锯齿
            canvas.drawBitmap(srcBitmap, matrix, paint);
            Logger2.debug("BitmapUtils", "centerCropBitmapOptimized, outputWidth = ", outputBitmap.getWidth(), ", outputHeight = ", outputBitmap.getHeight());
            // 返回结果
            return outputBitmap;
        } catch (OutOfMemoryError e) {
            // 捕获内存不足错误
            Logger2.error("BitmapUtils", "centerCropBitmapOptimized: OutOfMemoryError - ", e);
            // OutOfMemoryError is an Error, not an Exception, so it needs this separate catch to
            // be turned into a null result.
            return null;
        } catch (Exception e) {
            // 捕获其他可能的异常
            Logger2.error("BitmapUtils", "centerCropBitmapOptimized: Exception - ", e);
            // 如果已经创建了outputBitmap，需要回收它以释放内存
            recycleBitmap(outputBitmap);
            return null;
        }
    }

    public static Bitmap roundCornerBitmap(Bitmap srcBitmap, float cornerRadiusRatio) {
        // 校验源图片是否有效
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            Logger2.warn("BitmapUtils", "Source bitmap is null, or recycled.");
            return null;
        }
        // 钳位圆角比例
        float clampedRatio = Math.max(0.0f, Math.min(1.0f, cornerRadiusRatio));
        // The ratio is clamped to [0, 1] before use, so 1.5 becomes 1.0 and -0.2 becomes 0.0. The
        // clamp is logged only when it changed the value.
        if (cornerRadiusRatio != clampedRatio) {
            Logger2.debug("BitmapUtils", "Corner radius ratio clamped to: ", clampedRatio);
        }
        Bitmap outputBitmap = null;
        try {
            // The radius is half the shorter side times the ratio. A 200x100 bitmap at ratio 1.0
            // gets radius 50, the largest the shorter side allows; ratio 0 gives square corners.
            int bitmapW = srcBitmap.getWidth();
            int bitmapH = srcBitmap.getHeight();
            // 根据较短边和比例计算圆角半径
            float radius = Math.min(bitmapW, bitmapH) * clampedRatio / 2.0f;
            // 创建一个新的 ARGB_8888 位图作为输出
            outputBitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outputBitmap);
            // 创建用于绘制的Paint
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // 生成圆角矩形路径
            Path path = new Path();
            path.reset();
            // 生成四角圆角矩形路径
            Path roundRectPath = RoundRectPathUtils.fillG2RoundCornerPath(path, 0.0f, 0.0f, bitmapW, bitmapH,
                radius, true, true, true, true);
            // 设置BitmapShader绘制圆角图片
            paint.setShader(new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The shader paints source pixels at their own coordinates. Drawing the path with it
            // copies only the pixels inside the rounded outline, and the rest of the new bitmap
            // stays transparent.
            canvas.drawPath(roundRectPath, paint);
            return outputBitmap;
        } catch (Exception e) {
            // 捕获处理过程中的异常，记录日志并安全退出
            Logger2.error("BitmapUtils", "Error creating rounded corner bitmap with G2CornerUtil", e);
            // 如果已经创建了outputBitmap，需要回收它以释放内存
            recycleBitmap(outputBitmap);
            return null;
        }
    }

    /**
     * Does nothing for null or an already recycled bitmap, so failure paths can pass an output
     * that may never have been assigned.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 复制位图，返回一个新的ARGB_8888格式的可变位图。
     * 如果源位图无效或复制失败，则返回null。
     *
     * @param sourceBitmap 要复制的源位图。
     * @return 复制后的新位图；如果失败则返回null。
     */
    public static Bitmap copyBitmap(Bitmap sourceBitmap) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return null;
        }
        try {
            // Passing true asks for a mutable copy; any thrown exception is logged and turned into
            // null.
            return sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            Logger2.error("BitmapUtils", "Bitmap copy failed", e);
            return null;
        }
    }

    /**
     * 按比例缩放图片，确保其尺寸不超过指定的最大宽度和高度。
     * <p>
     * 如果图片本身尺寸不超过目标尺寸，则不缩放，返回一个 ARGB_8888 格式的可变副本。
     *
     * @param sourceBitmap 要缩放的源图片。
     * @param maxWidth     目标最大宽度。
     * @param maxHeight    目标最大高度。
     * @return 缩放后的新图片或无需缩放时的副本；参数无效时返回null。
     */
    public static Bitmap scaleBitmap(Bitmap sourceBitmap, int maxWidth, int maxHeight) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            Logger2.warn("BitmapUtils", "source bitmap is unavailable.");
            return null;
        }
        if (maxWidth <= 0 || maxHeight <= 0) {
            Logger2.warn("BitmapUtils", "reqWidth and reqHeight must be > 0");
            return null;
        }

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        Logger2.debug("BitmapUtils", "scaleBitmap, srcWidth = ", width, ", srcHeight = ", height);

        // 仅在图片尺寸大于目标尺寸时才执行缩放逻辑。
        if (width <= maxWidth && height <= maxHeight) {
            // 图片尺寸本身不需要缩小，直接返回一个可变的副本。
            return copyBitmap(sourceBitmap);
        }

        // 计算缩放比例（保持原始宽高比）
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);

        // The smaller ratio is used so both sides fit within the limits. For example, 400x200 into
        // 100x100 gives min(0.25, 0.5) = 0.25 and a 100x50 result. The true flag passed to
        // createBitmap enables filtering while scaling.
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        // 创建缩放后的新 Bitmap
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height,
            matrix, true);

        if (resultBitmap != null) {
            Logger2.debug("BitmapUtils", "scaleBitmap, outputBitmap width = ", resultBitmap.getWidth(), ", height = ", resultBitmap.getHeight());
        }

        // Unlike the other helpers, this path catches nothing around createBitmap, so its
        // exceptions reach the caller.
        return resultBitmap;
    }
}
