/*
 * PagerSnapHelper exposed as a SnapContract; it adds no behaviour of its own.
 */
package app.snap;

import androidx.recyclerview.widget.PagerSnapHelper;

public class PagerSnapper extends PagerSnapHelper implements SnapContract {
}
