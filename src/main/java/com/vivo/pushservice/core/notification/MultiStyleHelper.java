/*
 * Fills a Notification.Builder with one of four styles, which buildStyle chooses from the message
 * type: chat, ranking list, middle picture, or the normal big text or big picture. A single
 * instance is reached through getInstance. Its constructor reads the ROM version once and derives
 * the catalog icon size and scale from it. Images arrive in a map keyed by slot, where 0 is the
 * large icon, 1 the big picture and 3 the small picture. Every builder method returns true on
 * every path, and the middle-picture path records in the real_style extra which variant it
 * actually produced.
 */
package com.vivo.pushservice.core.notification;

import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.vivo.push.IPushInterface;
import com.vivo.pushcommon.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import app.config.BitmapUtils;
import app.config.DensityUtils;
import app.config.DeviceUtils;
import app.config.GradientUtils;
import app.config.PushContext;
import image.ImageLoader;
import app.util2.Logger2;
import app.util2.StringUtils;
import island.live.MessageParams;

public class MultiStyleHelper {

	/**
	 * ROM version read at construction. A value of 16.0 or above selects the newer catalog item
	 * layout, the smaller icon metrics, and a direct custom content view for ranking lists.
	 */
	private final float romVersion;

	/**
	 * Width and height passed to createGradientBitmap for each catalog icon: 14 on ROM 16.0 and
	 * later, otherwise 16.
	 */
	private final int iconSize;

	/**
	 * Scale passed to createGradientBitmap along with iconSize: 3.11 on ROM 16.0 and later,
	 * otherwise 3.0.
	 */
	private final float iconScale;

	/**
	 * Application context captured when the instance is built, so PushContext must already be set
	 * up by the first getInstance call. It supplies the package name for every RemoteViews and the
	 * resource for the default avatar.
	 */
	private final Context context = PushContext.getContext().getApplicationContext();

	/**
	 * Holder idiom: INSTANCE is created when this nested class is first initialised, which happens
	 * on the first getInstance call, and class initialisation runs only once.
	 */
	private static class InstanceHolder {
		private static final MultiStyleHelper INSTANCE = new MultiStyleHelper();
	}

	/**
	 * Avatar sources are tried in order: the message bitmap, a bitmap loaded from the avatar URL,
	 * a drawable from the sender's package, then the bundled drawable. The large icon from key 0
	 * is applied whenever it is present. MessagingStyle with a Person is only set on API 28 and
	 * above, where android.app.Person exists.
	 */
	private boolean buildChatStyle(IPushInterface.Message message, Map<Integer, Bitmap> map, Notification.Builder builder) {
		String personName = message.getPersonName();
		Bitmap avtBitmap = message.getAvatarBitmap();
		long sourceTime = message.getSendTime();
		boolean isGroup = message.isGroupChat();
		String localText = message.getNoticeContent();
		Logger2.d("MultiStyleHelper", StringUtils.concat("chatStyle: name:", personName, " sendTime:", sourceTime, " text:", localText, " isGroupConversation:", isGroup));
		if (avtBitmap == null) {
			String avtUrl = message.getAvatarUrl();
			avtBitmap = ImageLoader.getInstance().loadBitmap(avtUrl, null);
		}
		Icon icon = null;
		if (avtBitmap == null) {
			String pkgName = message.getPackageName();
			icon = ImageLoader.getInstance().loadResourceIcon(pkgName, "res/drawable/vivo_push_defaultavatar");
		} else {
			icon = Icon.createWithBitmap(avtBitmap);
		}
		if (icon == null) {
			// bundled default avatar drawable
			icon = Icon.createWithResource(context, 2131034126);
		}
		if (map != null) {
			// A null map or a missing key 0 leaves the builder's current large icon unchanged.
			Bitmap largeIcon = map.containsKey(Integer.valueOf(0)) ? map.get(Integer.valueOf(0)) : null;
			if (largeIcon != null) {
				builder.setLargeIcon(largeIcon);
			}
		}
		if (Build.VERSION.SDK_INT >= 28) {
			Person person = PersonBuilderFactory.create().setName(personName).setIcon(icon).build();
			builder.setStyle((MessagingStyleFactory.createMessagingStyle(person)
					.addMessage(localText, sourceTime, (Person) null)).setGroupConversation(isGroup));
		}
		return true;
	}

	/**
	 * Applies the large icon from key 0. Unless the notice style is 1, it then uses
	 * BigPictureStyle when key 1 holds a bitmap and BigTextStyle otherwise. With style 1, no
	 * expanded style is set. The expanded title appears only when isShowTitle is true.
	 */
	private boolean buildNormalStyle(IPushInterface.Message message, Map<Integer, Bitmap> map, Notification.Builder builder) {
		Logger2.d("MultiStyleHelper", "buildNormalStyle");
		String title = message.getNoticeTitile();
		String content = message.getNoticeContent();
		Bitmap largeIcon = null;
		Bitmap bigPic = null;
		if (map != null) {
			largeIcon = map.containsKey(Integer.valueOf(0)) ? map.get(Integer.valueOf(0)) : null;
			bigPic = map.containsKey(1) ? map.get(1) : null;
		}
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		if (message.getNoticeStyle() != 1) {
			if (bigPic != null) {
				Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
				if (message.isShowTitle()) {
					bigPictureStyle.setBigContentTitle(title);
				}
				bigPictureStyle.setSummaryText(content);
				bigPictureStyle.bigPicture(bigPic);
				builder.setStyle(bigPictureStyle);
			} else {
				Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
				if (message.isShowTitle()) {
					bigTextStyle.setBigContentTitle(title);
				}
				bigTextStyle.bigText(content);
				builder.setStyle(bigTextStyle);
			}
		}
		return true;
	}

	/**
	 * Builds a small collapsed thumbnail from key 3 and a large expanded image from key 1, each
	 * falling back to the other. Each intermediate bitmap, including the map's own bitmaps, is
	 * passed to recycleBitmap as soon as the next step has used it.
	 */
	private boolean buildMiddlePicStyle(IPushInterface.Message message, Map<Integer, Bitmap> map, Notification.Builder builder) {
		Bitmap mixIcon;
		Bitmap smallPic;
		Logger2.d("MultiStyleHelper", "buildMiddlePicStyle");
		String title = message.getNoticeTitile();
		String content = message.getNoticeContent();
		Bitmap mixIcon2 = null;
		Bitmap smallPic2 = null;
		Bitmap bigPic = null;
		if (map != null) {
			if (map.containsKey(1)) {
				bigPic = map.get(1);
			}
			if (map.containsKey(3)) {
				smallPic2 = map.get(3);
			}
			smallPic = smallPic2;
			mixIcon = bigPic;
		} else {
			mixIcon = null;
			smallPic = null;
		}
		// each picture falls back to a copy of the other one
		if (smallPic != null) {
			// mixIcon2 feeds the small thumbnail and mixIcon the large image. The copies keep the
			// two chains on separate bitmap objects, because each chain recycles its own source.
			// For example, with only key 1 present, mixIcon2 becomes a copy of it.
			mixIcon2 = smallPic;
			if (mixIcon == null) {
				mixIcon = BitmapUtils.copyBitmap(smallPic);
			}
		} else if (mixIcon != null) {
			mixIcon2 = BitmapUtils.copyBitmap(mixIcon);
		}
		// Collapsed thumbnail: scale to 60x38 dp, center-crop to that same box, then round the
		// corners with 0.3.
		Bitmap zoomIcon = BitmapUtils.scaleBitmap(mixIcon2, DensityUtils.dp2px(60.0f), DensityUtils.dp2px(38.0f));
		BitmapUtils.recycleBitmap(mixIcon2);
		Bitmap roundBitmap = BitmapUtils.centerCropBitmap(zoomIcon, DensityUtils.dp2px(60.0f), DensityUtils.dp2px(38.0f));
		BitmapUtils.recycleBitmap(zoomIcon);
		Bitmap replaceSmallIcon = BitmapUtils.roundCornerBitmap(roundBitmap, 0.3f);
		BitmapUtils.recycleBitmap(roundBitmap);
		// Expanded image: scale to 280x152 dp and round the corners with 0.2, with no crop step.
		Bitmap zoomIcon2 = BitmapUtils.scaleBitmap(mixIcon, DensityUtils.dp2px(280.0f), DensityUtils.dp2px(152.0f));
		BitmapUtils.recycleBitmap(mixIcon);
		Bitmap replaceMixIcon2 = BitmapUtils.roundCornerBitmap(zoomIcon2, 0.2f);
		BitmapUtils.recycleBitmap(zoomIcon2);
		// If either final image is null, the method degrades to BigTextStyle and stores real_style
		// 1, so the extras show which variant was really built.
		if (replaceSmallIcon == null || replaceMixIcon2 == null) {
			Logger2.d("MultiStyleHelper", "buildMiddlePicStyle, degraded to bigTextStyle notification.");
			Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
			if (message.isShowTitle()) {
				bigTextStyle.setBigContentTitle(title);
			}
			bigTextStyle.bigText(content);
			builder.setStyle(bigTextStyle);
			builder.getExtras().putInt("real_style", 1);
			return true;
		}
		// collapsed and expanded custom layouts
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), 2131230720);
		RemoteViews bigRemoteView = new RemoteViews(context.getPackageName(), 2131230721);
		remoteView.setTextViewText(2131099689, title);
		// Below API 35 the collapsed content text is limited to one line by this call. From API 35
		// on, the layout's own setting applies.
		if (Build.VERSION.SDK_INT < 35) {
			remoteView.setInt(2131099688, "setMaxLines", 1);
		}
		remoteView.setTextViewText(2131099688, content);
		remoteView.setViewVisibility(2131099686, View.VISIBLE);
		bigRemoteView.setTextViewText(2131099689, title);
		bigRemoteView.setTextViewText(2131099688, content);
		remoteView.setImageViewBitmap(2131099686, replaceSmallIcon);
		bigRemoteView.setImageViewBitmap(2131099687, replaceMixIcon2);
		builder.setCustomContentView(remoteView);
		builder.setCustomBigContentView(bigRemoteView);
		builder.setStyle(DecoratedCustomViewStyleFactory.create());
		// real_style 0 marks that the custom collapsed and expanded views were used.
		builder.getExtras().putInt("real_style", 0);
		return true;
	}

	/**
	 * Adds one item view per catalog entry to a container layout. On ROM below 16.0, or on API
	 * below 24, an extra fixed layout is appended; on API 24 and above, the container is then
	 * wrapped in a platform style created by reflection. On ROM 16.0+ with API 24+, the container
	 * becomes the custom content view directly.
	 */
	private boolean buildRankingListStyle(IPushInterface.Message message, Notification.Builder builder) {
		// catalog container layout
		RemoteViews largeRemoteView = new RemoteViews(context.getPackageName(), 2131230745);
		List<MessageParams> catalogContents = message.getCatalogContents();
		for (MessageParams outside : catalogContents) {
			// The separator flag is true for every entry except the one at the last index. For
			// example, with three entries, indexes 0 and 1 get true and index 2 gets false.
			largeRemoteView.addView(2131099722, buildCatalogItemView(outside, catalogContents.indexOf(outside) != catalogContents.size() - 1));
		}
		if (this.romVersion < 16.0f || Build.VERSION.SDK_INT < 24) {
			largeRemoteView.addView(2131099722, new RemoteViews(context.getPackageName(), 2131230741));
			if (Build.VERSION.SDK_INT >= 24) {
				Object vivoCustomViewBuilder = null;
				try {
					// The style class and its setCustomContentView method are looked up by name at
					// runtime. If construction fails, the error is logged and setStyle receives
					// null. If only the method call fails, the style is set without the content
					// view.
					vivoCustomViewBuilder = ReflectUtils.newInstanceByName("android.app.Notification$VivoCustomViewStyle");
					ReflectUtils.invokeMethodByName(vivoCustomViewBuilder, "setCustomContentView", new Class[]{RemoteViews.class}, largeRemoteView);
				} catch (InstantiationException | IllegalAccessException | ClassNotFoundException | InvocationTargetException | NoSuchMethodException e) {
					Logger2.e("MultiStyleHelper", "showRankingList: fail", e);
				}
				builder.setStyle((Notification.Style) vivoCustomViewBuilder);
			}
		} else {
			builder.setCustomContentView(largeRemoteView);
		}
		return true;
	}

	public static MultiStyleHelper getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 16.0 is the threshold. For example, ROM 16.0 gives size 14 and scale 3.11, while ROM 15.5
	 * gives size 16 and scale 3.0.
	 */
	private MultiStyleHelper() {
		this.romVersion = DeviceUtils.getRomVersion();
		if (this.romVersion >= 16.0f) {
			this.iconSize = 14;
			this.iconScale = 3.11f;
			return;
		}
		this.iconSize = 16;
		this.iconScale = 3.0f;
	}

	/**
	 * Chooses one of three item layouts: the newer one on ROM 16.0+, otherwise the separator or
	 * plain variant picked by showCatalogLine. The MessageParams getters map to prefix, content,
	 * suffix text and suffix colour as read below. On ROM 16.0+, prefix and content go into
	 * separate views; otherwise they are joined with a single space into one view.
	 */
	private RemoteViews buildCatalogItemView(MessageParams testMessageCatalogContent, boolean showCatalogLine) {
		RemoteViews remoteViews;
		if (this.romVersion >= 16.0f) {
			remoteViews = new RemoteViews(context.getPackageName(), 2131230744);
		} else if (showCatalogLine) {
			// older layout with a separator line below the item
			remoteViews = new RemoteViews(context.getPackageName(), 2131230742);
		} else {
			remoteViews = new RemoteViews(context.getPackageName(), 2131230743);
		}
		String prefix = testMessageCatalogContent.getMessageId();
		String content = testMessageCatalogContent.getPackageName();
		String catalogSuffixText = testMessageCatalogContent.getContent();
		String catalogSuffixTextColor = testMessageCatalogContent.getUrl();
		Logger2.d("MultiStyleHelper", StringUtils.concat("showRankingList prefix:", prefix, ", content:", content, ", catalogSuffixText:", catalogSuffixText, ", catalogSuffixTextColor:", catalogSuffixTextColor));
		if (this.romVersion >= 16.0f) {
			remoteViews.setTextViewText(2131099744, prefix);
			remoteViews.setTextViewText(2131099740, content);
		} else {
			remoteViews.setTextViewText(2131099740, StringUtils.concat(prefix, " ", content));
		}
		remoteViews.setTextViewText(2131099675, catalogSuffixText);
		// The suffix colour is applied only when parseColor returns non-null; otherwise the
		// layout's own colour stays.
		Integer color = GradientUtils.parseColor(catalogSuffixTextColor);
		if (color != null) {
			remoteViews.setTextColor(2131099675, color.intValue());
		}
		int i = this.iconSize;
		// Gradient icon built from the entry's priority, category and title, with iconScale and a
		// square iconSize box; for example, ROM 16.0 gives 14x14 at scale 3.11. A null result
		// leaves the layout's image as it is.
		Bitmap overPic = GradientUtils.createGradientBitmap(testMessageCatalogContent.getPriority(), testMessageCatalogContent.getCategory(), testMessageCatalogContent.getTitle(), this.iconScale, i, i);
		if (overPic != null) {
			remoteViews.setImageViewBitmap(2131099672, overPic);
		}
		return remoteViews;
	}

	/**
	 * Dispatches on the message type. Any type other than CHAT, RANKING_LIST or MIDDLE_PIC takes
	 * the normal style path, and the ranking list path does not read the images map.
	 */
	public boolean buildStyle(IPushInterface.Message zNtf, IPushInterface.HandleResultListener zRlt, Map<Integer, Bitmap> images, FakeNotificationManager.MessageType style, Notification.Builder builder) {
		switch (style) {
			case CHAT:
				return buildChatStyle(zNtf, images, builder);
			case RANKING_LIST:
				return buildRankingListStyle(zNtf, builder);
			case MIDDLE_PIC:
				return buildMiddlePicStyle(zNtf, images, builder);
			default:
				return buildNormalStyle(zNtf, images, builder);
		}
	}
}
