/*
 * Ordered list of address strings kept in the crypt-aware cache and stored as ';'-joined text.
 * moveToFront, addIp and removeFirstIp change the order or the head, and the methods that change
 * the list hold the shared lock.
 */
package app.push.settings;

import android.content.Context;
import android.text.TextUtils;

import app.util2.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class IpsCacheSettings extends AbstractCacheSettings<String> {
    IpsCacheSettings(Context context) {
        super(context);
    }

    /**
     * Swaps rather than shifts: [a,b,c] with idx 2 becomes [c,b,a]; idx 0 or below does nothing.
     */
    public void moveToFront(int idx) {
        if (idx > 0) {
            swap(0, idx);
        }
    }

    public void swap(int target, int src) {
        synchronized (lock) {
            int size = this.cache.size();
            // Only src is range-checked; each successful swap is passed to save.
            if (size > 0 && size > src) {
                Collections.swap(this.cache, target, src);
                save(this.cache);
            }
        }
    }

    @Override
    protected String getCacheName() {
        return "com.vivo.pushservice.ips";
    }

    @Override
    public List<String> parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (!TextUtils.isEmpty(value)) {
            try {
                return Arrays.asList(value.trim().split(";"));
            } catch (Exception e) {
                Logger2.error("CacheSettings", "parseClientsStr str2Clients E: ", e);
            }
        }
        return null;
    }

    @Override
    public String serialize(List<String> ips) {
        if (ips == null || ips.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        if (ips.size() > 0) {
            for (int i = 0; i < ips.size(); i++) {
                sb.append(ips.get(i));
                if (i != ips.size() - 1) {
                    sb.append(";");
                }
            }
        }
        return sb.toString();
    }

    public String[] getIpArray() {
        // Both getters return copies made under the lock, so callers can hold them while the cache
        // changes.
        synchronized (lock) {
            String[] arr = new String[this.cache.size()];
            return this.cache.toArray(arr);
        }
    }

    public List<String> getIpList() {
        synchronized (lock) {
            List<String> list = new ArrayList<>();
            for (String s: this.cache) {
                list.add(s);
            }

            return list;
        }
      }

    public void addIp(String ip) {
        synchronized (lock) {
            List<String> ipArrayList = new ArrayList<>();
            ipArrayList.add(ip);
            for (String ipItem: this.cache) {
                if (!ipItem.contains(ip)) {
                    ipArrayList.add(ipItem);
                }
            }
            setIps(ipArrayList);
        }
    }

    public boolean hasIps() {
        return this.cache != null && this.cache.size() > 0;
    }

    public void setIps(List<String> ips) {
        synchronized (lock) {
            // Clearing first means the cache afterward holds only what setItems applies from ips.
            this.cache.clear();
            setItems(ips);
        }
    }

    /**
     * Passes the head element to remove; an empty cache is left unchanged.
     */
    public void removeFirstIp() {
        synchronized (lock) {
            if (this.cache.size() > 0) {
                remove(this.cache.get(0));
            }
        }
    }
}
