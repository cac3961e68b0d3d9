/*
 * Builds a set of package names from two built-in arrays, then adds names from a comma-separated
 * add config and removes names from a remove config. Removal runs after addition, so a name in
 * both configs ends up excluded. The merged defaults are built once per instance and reused. Every
 * call returns a fresh mutable set, so callers can change it without touching the cached defaults.
 */
package app.push.settings;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.util2.Logger2;

public class NotVpushWhiteList {
    /**
     * Tag used for every log line this class writes.
     */
    private static final String LOG_TAG = "NotVpushAppControlWhiteListManager";

    /**
     * First default list; at least one name also appears in the second list, and the merged set
     * keeps it once.
     */
    private static final String[] baseWhiteList = new String[]{
            "com.tencent.mm",
            "cn.hsa.app",
            "com.huawei.health",
            "cn.gov.chinatax.gt4.app",
            "com.mi.health",
            "com.android.clock.sd",
            "com.unionpay.tsmservice",
            "com.nxy.sc",
            "com.hnnx.pmbank",
            "com.yitong.mbank",
            "com.csii.mobilebank"
    };

    /**
     * Second default list; order has no effect because both lists are merged into a HashSet.
     */
    private static final String[] extraWhiteList = new String[]{
            "com.whatsapp",
            "com.snapchat.android",
            "com.facebook.orca",
            "com.google.android.apps.tachyon",
            "org.telegram.messenger",
            "com.whatsapp.w4b",
            "in.mohalla.sharechat",
            "com.imo.android.imoim",
            "org.telegram.messenger.web",
            "jp.naver.line.android",
            "im.thebot.messenger",
            "com.discord",
            "com.imo.android.imoimbeta",
            "com.bingo.livetalk",
            "com.imo.android.imoimhd",
            "com.viber.voip",
            "com.videocall.messenger.free.tik",
            "com.tencent.mm",
            "com.imo.android.imoimlite",
            "in.mohalla.sharechatlite",
            "com.recommended.videocall",
            "com.sampledev.whatsauto",
            "com.snowcorp.stickerly.android",
            "com.michatapp.im",
            "com.netway.phone.advice",
            "com.facebook.mlite",
            "com.google.android.apps.dynamite",
            "com.chato.amigo",
            "com.video.welive",
            "kk.live.app",
            "com.turkcell.bip",
            "com.facebook.talk",
            "video.clip.call.fake.chat.message.prank",
            "com.google.android.talk",
            "com.vkontakte.android",
            "com.zing.zalo",
            "ru.ok.android",
            "com.life360.android.safetymapd",
            "com.facebook.katana",
            "com.instagram.android",
            "com.facebook.lite",
            "com.instagram.lite",
            "com.google.android.apps.nbu.paisa.merchant",
            "com.rapido.rider",
            "com.datacultr.odyssey",
            "sinet.startup.inDriver",
            "com.ubercab.driver",
            "com.olacabs.oladriver",
            "com.microsoft.windowsintune.companyportal",
            "com.airtel.agilelabs.retailerapp",
            "in.swiggy.deliveryapp",
            "com.indiamart.m",
            "com.urbanclap.urbanclap",
            "com.delhiveryConsigneeApp",
            "com.zinka.boss",
            "com.alibaba.intl.android.apps.poseidon",
            "com.jio.jpp1",
            "com.theporter.android.driverapp",
            "com.zinghr.app",
            "com.msedcl.app",
            "com.zepto.rider",
            "com.ttdapp",
            "com.nic.nmms",
            "app.blinkit.onboarding",
            "com.zomato.delivery",
            "samplename.selfattendance",
            "com.exampledev.attendancemonitor",
            "com.darwinbox.darwinbox",
            "com.flipkart.seller",
            "in.android.vyapar",
            "com.hul.sambhav",
            "com.bfl.merchant",
            "in.shadowfax.gandalf",
            "in.zeta.android",
            "com.amazon.sellermobile.android",
            "com.application.services.partner",
            "com.olacabs.android.operator",
            "in.swiggy.partnerapp",
            "com.grabtaxi.driver2",
            "com.tiktokshop.seller",
            "com.grab.merchant",
            "com.gojek.partner",
            "com.lalamove.global.driver.sea",
            "com.didiglobal.driver",
            "com.taxsee.driver",
            "ee.mtakso.driver",
            "com.linecorp.lineman.driver",
            "com.shopee.foody.driver.id",
            "com.jtexpress.PhClient",
            "com.bykea.pk.partner",
            "com.kasikornbank.kpaymerchant",
            "co.talenta",
            "com.Slack",
            "com.alibaba.android.rimet",
            "tw.com.part518",
            "com.gojek.resto",
            "com.wongnai.rms",
            "com.shopee.foody.driver.th",
            "com.tokopedia.sellerapp",
            "com.shopee.mitra.id",
            "id.dana.kasir",
            "retail.grameenphone.com.gpretail",
            "com.oscarudhaarapp",
            "com.paymaya.negosyo",
            "bd.com.banglalink.retailerapp",
            "mm.com.atom.store",
            "com.daraz.sellercenter",
            "com.safaricom.mpesa.orgapp",
            "ru.yandex.taximeter",
            "com.yango.driver",
            "com.joyride.driverv3",
            "kz.aparu.aparupassenger",
            "com.pickme.driver.byod",
            "com.passapptaxis.passpayapp",
            "app.baly.driver",
            "com.pathao.driver",
            "com.taxif.driver",
            "lk.bhasha.helago.driver",
            "ua.com.uklon.uklondriver",
            "uz.royaltaxi.driver",
            "kz.taksiregion.driver",
            "com.heetch.driver",
            "com.snoonu.driverapp",
            "com.shopee.foody.driver.my",
            "hk.gov.td.hketoll.driver",
            "com.yego.driverapp",
            "com.uznewmax.mytaxidriver",
            "tw.com.masterhand.twtaxidriver",
            "hk.gogovan.GoGoDriver",
            "io.mvlchain.tada.driver",
            "com.zeinride.driver",
            "com.angkas.drivernew",
            "com.madmadgroup.godtaxi.driver",
            "ego.now.driver",
            "xyz.be.driver",
            "net.gsm.driver.app",
            "com.onlinetaxi.driver",
            "com.arammeem.android.apps.driver",
            "com.lmwn.lineman.linemandriver",
            "com.smart.one_ka_partner_app",
            "uz.udevs.rizo_driver_mobile",
            "get.cari.driver.app",
            "com.ezride.ezrideDriver",
            "com.excaliburplus.protaxidriver",
            "us.zoom.videomeetings",
            "com.microsoft.teams",
            "com.google.android.apps.meetings",
            "com.cisco.wx2.android",
            "com.anydesk.anydeskandroid",
            "com.cisco.webex.meetings",
            "com.casttv.castforchromecast.screencast"
    };

    /**
     * Merged defaults, built lazily and never changed afterward; volatile so a reader sees the set
     * only as fully built.
     */
    private volatile Set<String> cachedSet;

    private Set<String> getDefaultWhiteList() {
        if (cachedSet == null) {
            // Capacity is the combined array length, so no resize is needed even with no overlap.
            Set<String> temp = new HashSet<>(baseWhiteList.length + extraWhiteList.length);
            temp.addAll(Arrays.asList(baseWhiteList));
            temp.addAll(Arrays.asList(extraWhiteList));
            // Published only after both arrays are added, so a reader never sees a partly filled
            // set.
            cachedSet = temp;
        }
        // Hands out a copy so the add and remove steps in getWhiteList cannot change the cached
        // set.
        return new HashSet<>(cachedSet);
    }

    /**
     * Null or empty text gives null. Otherwise entries split on ',' are trimmed and blanks
     * dropped, e.g. " a, ,b " gives {a,b}. A config of only commas or spaces also gives null, so
     * callers treat it like no config.
     */
    private Set<String> parseConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        Set<String> resultSet = new HashSet<>();
        try {
            String[] pkgArray = config.split(",");
            for (String pkg : pkgArray) {
                String trimmed = pkg.trim();
                if (!TextUtils.isEmpty(trimmed)) {
                    resultSet.add(trimmed);
                }
            }
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "parseConfig error", e);
            return null;
        }
        return resultSet.isEmpty() ? null : resultSet;
    }

    /**
     * Example: add "x,y" and remove "y,z" give the defaults plus x, with y and z absent. A null or
     * blank config leaves that step out.
     */
    public Set<String> getWhiteList(String addConfig, String removeConfig) {
        Set<String> addSet = parseConfig(addConfig);
        Set<String> removeSet = parseConfig(removeConfig);

        Set<String> finalSet = getDefaultWhiteList();

        if (addSet != null) {
            finalSet.addAll(addSet);
            Logger2.info(LOG_TAG, "getWhiteList add increment, addSize:", addSet.size());
        }

        if (removeSet != null) {
            finalSet.removeAll(removeSet);
            Logger2.info(LOG_TAG, "getWhiteList remove items, removeSize:", removeSet.size());
        }

        Logger2.info(LOG_TAG, "getWhiteList finalSize:", finalSet.size());
        return finalSet;
    }
}
