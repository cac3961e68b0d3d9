/*
 * Turns a sync response into a CounterItem holding parseCode's result; an empty or null response
 * yields null, which the listener treats as failure.
 */
package app.deviceid;

import android.text.TextUtils;

import app.model.CounterItem;
import net.ParserBase;

public class IdentifierParser extends ParserBase {
        @Override
        public Object parse(String responseString) {
            if (TextUtils.isEmpty(responseString)) {
                return null;
            }
            CounterItem item = new CounterItem();
            item.setCount(parseCode(responseString));
            return item;
        }
}
