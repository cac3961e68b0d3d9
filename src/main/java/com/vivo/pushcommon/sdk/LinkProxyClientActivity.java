/*
 * Subclasses LinkProxyActivity without adding or overriding any members, so it behaves exactly as
 * its parent does.
 */
package com.vivo.pushcommon.sdk;

import com.vivo.pushcommon.sdk.service.LinkProxyActivity;

public class LinkProxyClientActivity extends LinkProxyActivity {
}
