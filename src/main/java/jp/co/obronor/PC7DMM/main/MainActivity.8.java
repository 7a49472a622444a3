/*
 * Activity that shows received readings as a graph with a vertical cursor and four y-axis labels,
 * plus a newest-first list of entries. cursorBitmapCreate puts the arrow, line, point and value
 * label one data slot from the left, then hands a buffer index and the range from GetMaxScale to
 * y_Coordinate, which parses that buffered line and sets the vertical positions. leftScaleSet and
 * leftScaleSetSub write the axis labels from the same y_scrollCount that y_ScrollCountFix adjusts
 * and y_Coordinate turns into a pixel offset, so labels and cursor agree only while they read the
 * same count. Nothing on the cursor path runs until rwm is set.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Html;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.connect.ReadWriteThread;

public class MainActivity extends Activity implements View.OnTouchListener,
        View.OnClickListener, GestureDetector.OnDoubleTapListener, AbsListView.OnScrollListener {

    private ImageView mCursorView;
    /**
     * Vertical pixel shift for the current scroll, set in y_Coordinate as graphShowHeight / 8 *
     * y_scrollCount; a 400 px graph with count 1 gives 50.
     */
    private float y_point_addScroll;
    private ImageView mCursorPointView;
    private ImageView mImageView;
    /**
     * Horizontal scale: one data slot is graphShowWidth / (MAX_SHOW_DATA_NUM * factorX) pixels
     * wide.
     */
    private double factorX;
    /**
     * Vertical scale: when not 1.0, y_Coordinate multiplies the range maximum, and in manual mode
     * the user limits too, by it before mapping values to pixels.
     */
    private double factorY;
    /**
     * setValuePoint keeps the largest value seen here and the smallest in maxValueHeight; both at
     * 0 mean unset, and y_ScrollCountFix reads them.
     */
    float minValueHeight;
    float maxValueHeight;
    /**
     * Number of eighth-height steps the y-axis is shifted; it feeds every label formula and
     * y_point_addScroll.
     */
    int y_scrollCount;
    /**
     * Static, so it holds across instances of this activity; when true addDataList keeps up to
     * 1000 entries instead of 200.
     */
    private static boolean bIsLoadedData = false;

    /**
     * Same scheme as minValueHeight and maxValueHeight, maintained by setValuePointSub.
     */
    float minValueHeightSub;
    float maxValueHeightSub;

    int graphShowWidth, graphShowHeight;
    LinearLayout graphShowLayout;

    Bitmap bitmap;

    /**
     * Reset to 0 on every cursorBitmapCreate call.
     */
    int cursorBufPoint;

    /**
     * While null the cursor methods do nothing; it supplies the received line buffer and the shown
     * window bounds.
     */
    ReadWriteThread rwm;
    GetMaxScale m_getMaxScale;
    SharedPreferences sharedPreferences;

    TextView leftScale1;
    TextView leftScale2;
    TextView leftScale3;
    TextView leftScale4;
    TextView cursorText;

    /**
     * Backing data for the list view, newest entry at index 0.
     */
    List<ItemBean> list;
    ListAdapter adapter;

    ListView listView;

    /**
     * Number of data slots across the graph width; 800 px with factorX 1 gives 40 px per slot.
     */
    private static int MAX_SHOW_DATA_NUM = 20;

    /**
     * When true, cursorBitmapCreate reads the line at receiveBufShowBottom instead of index 0.
     */
    public boolean scrollStartFlag;

    boolean i0r_drawLineFlag; // draw flag which will be used while Trend
                              // indication. I = False, R = True

    // Maps a color name from the settings to its HTML color value
    private String getRBGColor(String colorStr) {
        // Names are compared with the localized resource strings, so any other text, including a
        // name saved under another locale, gets this default; a null colorStr throws.
        String colorValue = "#ffff66";
        if (colorStr.equals(getString(R.string.Blue))) {
            colorValue = "#80ffff";
        } else if (colorStr.equals(getString(R.string.Black))) {
            colorValue = "#000000";
        } else if (colorStr.equals(getString(R.string.Green))) {
            colorValue = "#00ff00";
        } else if (colorStr.equals(getString(R.string.White))) {
            colorValue = "#ffffff";
        }
        return colorValue;
    }

    /**
     * Both bounds at 0 count as empty, so the first value seeds both; after that maxValueHeight
     * keeps the smallest value and minValueHeight the largest. A real range of exactly 0 to 0 is
     * treated as empty again.
     */
    private void setValuePoint(float value) {
        if (maxValueHeight == 0f && minValueHeight == 0f) {
            maxValueHeight = value;
            minValueHeight = value;
        } else {
            if (maxValueHeight > value) {
                maxValueHeight = value;
            }
            if (minValueHeight < value) {
                minValueHeight = value;
            }
        }
    }

    /**
     * Same tracking as setValuePoint, for the second trace's bounds.
     */
    private void setValuePointSub(float value) {
        if (maxValueHeightSub == 0f && minValueHeightSub == 0f) {
            maxValueHeightSub = value;
            minValueHeightSub = value;
        } else {
            if (maxValueHeightSub > value) {
                maxValueHeightSub = value;
            }
            if (minValueHeightSub < value) {
                minValueHeightSub = value;
            }
        }
    }

    /**
     * Moves y_scrollCount in steps of one eighth of the graph height until the tracked bounds sit
     * inside the graph, stepping local copies rather than the fields. Only one side is adjusted
     * per call: if the low side is out, the high side is not checked.
     */
    private void y_ScrollCountFix() {
        // Integer division, so a 400 px graph gives a step of 50 and a 7 px graph a step of 0.
        int tempValue = graphShowHeight / 8;
        float tempMin = minValueHeight;
        float tempMax = maxValueHeight;

        // With a 400 px graph, minValueHeight 20 gives 20 - 50 < 1, so the count drops to -1 and
        // the copy becomes 70, which then passes.
        if (tempMin - tempValue < 1) {
            while (tempMin - tempValue < 1) {
                y_scrollCount--;
                tempMin = tempMin + tempValue;
            }
        } else if (tempMax + tempValue > graphShowHeight) {
            while (tempMax + tempValue > graphShowHeight) {
                y_scrollCount++;
                tempMax = tempMax - tempValue;
            }
        }
    }

    /**
     * Writes the four y-axis labels, top to bottom, for the current y_scrollCount: mode 0 uses
     * eighths of maxScale[0] from zero upward, mode 1 uses quarters centred on zero, and mode 2
     * uses the user limits m_scaleMax and m_scaleMin. Adjacent labels are two eighths of the range
     * apart, and a count of c subtracts c eighths from each.
     */
    private void leftScaleSet(int exOrRange, double maxScale[], double m_scaleMax,
            double m_scaleMin) {
        switch (exOrRange) {
            case 0:
                // With maxScale[0] 8 and count 0 the labels read 6, 4, 2, 0; count 1 gives 5, 3,
                // 1, -1.
                leftScale1.setText(String.valueOf(maxScale[0] / 8 * (6 - y_scrollCount)));
                leftScale2.setText(String.valueOf(maxScale[0] / 8 * (4 - y_scrollCount)));
                leftScale3.setText(String.valueOf(maxScale[0] / 8 * (2 - y_scrollCount)));
                leftScale4.setText(String.valueOf(maxScale[0] / 8 * (0 - y_scrollCount)));
                break;
            case 1:
                // Auto except the case when displaying all positive or
                // negative values
                if (y_scrollCount == 0) {
                    leftScale1.setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount)));
                    leftScale2.setText(String.valueOf(maxScale[0] / 4 * (0 - y_scrollCount)));
                    leftScale3
                            .setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount) * -1f));
                    leftScale4
                            .setText(String.valueOf(maxScale[0] / 4 * (4 - y_scrollCount) * -1f));
                } else if (y_scrollCount == -1) {
                    leftScale1.setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount)));
                    leftScale2.setText(String.valueOf(maxScale[0] / 4 * (0 - y_scrollCount)));
                    leftScale3
                            .setText(String.valueOf(maxScale[0] / 4 * (0 - y_scrollCount) * -1f));
                    leftScale4
                            .setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount) * -1f));
                } else if (y_scrollCount == 1) {
                    leftScale1
                            .setText(String.valueOf(maxScale[0] / 4 * (0 - y_scrollCount) * -1f));
                    leftScale2
                            .setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount) * -1f));
                    leftScale3
                            .setText(String.valueOf(maxScale[0] / 4 * (4 - y_scrollCount) * -1f));
                    leftScale4
                            .setText(String.valueOf(maxScale[0] / 4 * (6 - y_scrollCount) * -1f));
                } else if (y_scrollCount <= 0 || y_scrollCount >= 0) {
                    leftScale1.setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount)));
                    leftScale2.setText(String.valueOf(maxScale[0] / 4 * (0 - y_scrollCount)));
                    leftScale3.setText(String.valueOf(maxScale[0] / 4 * (-2 - y_scrollCount)));
                    leftScale4.setText(String.valueOf(maxScale[0] / 4 * (-4 - y_scrollCount)));
                }
                break;
            case 2:
                // Both limits non-negative: the step is (max - min) / 8 above m_scaleMin, so max
                // 10, min 2, count 0 gives 8, 6, 4, 2.
                if (m_scaleMax >= 0 && m_scaleMin >= 0) {
                    // display in case of plus
                    leftScale1.setText(String.valueOf((m_scaleMax - m_scaleMin) / 8
                            * (6 - y_scrollCount) + m_scaleMin));
                    leftScale2.setText(String.valueOf((m_scaleMax - m_scaleMin) / 8
                            * (4 - y_scrollCount) + m_scaleMin));
                    leftScale3.setText(String.valueOf((m_scaleMax - m_scaleMin) / 8
                            * (2 - y_scrollCount) + m_scaleMin));
                    leftScale4.setText(String.valueOf((m_scaleMax - m_scaleMin) / 8
                            * (0 - y_scrollCount) + m_scaleMin));
                } else if ((m_scaleMax < 0 && m_scaleMin < 0) || (m_scaleMax >= 0 && m_scaleMin < 0)) {
                    // display in case of minus or plus to minus
                    leftScale1.setText(String.valueOf((m_scaleMin - m_scaleMax) / 8
                            * (y_scrollCount + 2) - -1f * m_scaleMax));
                    leftScale2.setText(String.valueOf((m_scaleMin - m_scaleMax) / 8
                            * (y_scrollCount + 4) - -1f * m_scaleMax));
                    leftScale3.setText(String.valueOf((m_scaleMin - m_scaleMax) / 8
                            * (y_scrollCount + 6) - -1f * m_scaleMax));
                    leftScale4.setText(String.valueOf((m_scaleMin - m_scaleMax) / 8
                            * (y_scrollCount + 8) - -1f * m_scaleMax));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Computes the same four values as leftScaleSet for the second trace, but adds each to the
     * label's existing text in red through setSubTextCommon instead of replacing it.
     */
    private void leftScaleSetSub(int exOrRange, double maxScale[], double m_scaleMax,
            double m_scaleMin) {
        switch (exOrRange) {
            case 0:
                setSubTextCommon(leftScale1, String.valueOf(maxScale[0] / 8 * (6 - y_scrollCount)));
                setSubTextCommon(leftScale2, String.valueOf(maxScale[0] / 8 * (4 - y_scrollCount)));
                setSubTextCommon(leftScale3, String.valueOf(maxScale[0] / 8 * (2 - y_scrollCount)));
                setSubTextCommon(leftScale4, String.valueOf(maxScale[0] / 8 * (0 - y_scrollCount)));
                break;
            case 1:
                // Auto except the case when displaying all positive or
                // negative values
                if (y_scrollCount == 0) {
                    setSubTextCommon(leftScale1, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)));
                    setSubTextCommon(leftScale2, String.valueOf(maxScale[0] / 4
                            * (0 - y_scrollCount)));
                    setSubTextCommon(leftScale3, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)
                            * -1f));
                    setSubTextCommon(leftScale4, String.valueOf(maxScale[0] / 4
                            * (4 - y_scrollCount)
                            * -1f));
                } else if (y_scrollCount == -1) {
                    setSubTextCommon(leftScale1, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)));
                    setSubTextCommon(leftScale2, String.valueOf(maxScale[0] / 4
                            * (0 - y_scrollCount)));
                    setSubTextCommon(leftScale3, String.valueOf(maxScale[0] / 4
                            * (0 - y_scrollCount)
                            * -1f));
                    setSubTextCommon(leftScale4, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)
                            * -1f));
                } else if (y_scrollCount == 1) {
                    setSubTextCommon(leftScale1, String.valueOf(maxScale[0] / 4
                            * (0 - y_scrollCount)
                            * -1f));
                    setSubTextCommon(leftScale2, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)
                            * -1f));
                    setSubTextCommon(leftScale3, String.valueOf(maxScale[0] / 4
                            * (4 - y_scrollCount)
                            * -1f));
                    setSubTextCommon(leftScale4, String.valueOf(maxScale[0] / 4
                            * (6 - y_scrollCount)
                            * -1f));
                } else if (y_scrollCount <= 0 || y_scrollCount >= 0) {
                    setSubTextCommon(leftScale1, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)));
                    setSubTextCommon(leftScale2, String.valueOf(maxScale[0] / 4
                            * (0 - y_scrollCount)));
                    setSubTextCommon(leftScale3, String.valueOf(maxScale[0] / 4
                            * (-2 - y_scrollCount)));
                    setSubTextCommon(leftScale4, String.valueOf(maxScale[0] / 4
                            * (-4 - y_scrollCount)));
                }
                break;
            case 2:
                if (m_scaleMax >= 0 && m_scaleMin >= 0) {
                    // display in case of plus
                    setSubTextCommon(leftScale1,
                            String.valueOf((m_scaleMax - m_scaleMin) / 8 * (6 - y_scrollCount)
                                    + m_scaleMin));
                    setSubTextCommon(leftScale2,
                            String.valueOf((m_scaleMax - m_scaleMin) / 8 * (4 - y_scrollCount)
                                    + m_scaleMin));
                    setSubTextCommon(leftScale3,
                            String.valueOf((m_scaleMax - m_scaleMin) / 8 * (2 - y_scrollCount)
                                    + m_scaleMin));
                    setSubTextCommon(leftScale4,
                            String.valueOf((m_scaleMax - m_scaleMin) / 8 * (0 - y_scrollCount)
                                    + m_scaleMin));
                } else if ((m_scaleMax < 0 && m_scaleMin < 0)
                        || (m_scaleMax >= 0 && m_scaleMin < 0)) {
                    // display in case of minus or plus to minus
                    setSubTextCommon(leftScale1,
                            String.valueOf((m_scaleMin - m_scaleMax) / 8 * (y_scrollCount + 2)
                                    - -1f * m_scaleMax));
                    setSubTextCommon(leftScale2,
                            String.valueOf((m_scaleMin - m_scaleMax) / 8 * (y_scrollCount + 4)
                                    - -1f * m_scaleMax));
                    setSubTextCommon(leftScale3,
                            String.valueOf((m_scaleMin - m_scaleMax) / 8 * (y_scrollCount + 6)
                                    - -1f * m_scaleMax));
                    setSubTextCommon(leftScale4,
                            String.valueOf((m_scaleMin - m_scaleMax) / 8 * (y_scrollCount + 8)
                                    - -1f * m_scaleMax));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the label from its current plain text plus the new value in a font tag and parses
     * the result with Html.fromHtml. Because it appends, each further call without resetting the
     * label adds another value.
     */
    private void setSubTextCommon(TextView textView, String valStr) {
        StringBuilder temp;
        String textStr = textView.getText().toString();
        temp = new StringBuilder(textStr);
        temp.append("\n <font color=#ff0000>");
        temp.append(valStr);
        temp.append("</fomt>");
        textView.setText(Html.fromHtml(String.valueOf(temp)));
    }

    /**
     * Positions the cursor arrow, line, point and value label one slot width from the left, then
     * sets their vertical position through y_Coordinate. The x offsets use getLeft and getRight,
     * so they are only right once the views have been laid out.
     */
    private void cursorBitmapCreate() {
        if (null != rwm) {
            Resources r;
            // Range for the visible buffer window; y_Coordinate may scale its entries in place.
            double maxScale[] = m_getMaxScale.getShowGraphRange(rwm, rwm.receiveBufShowBottom,
                    rwm.receiveBufShowTop);

            // Width of one data slot, used as the cursor's x position: 800 px, 20 slots and
            // factorX 1 give 40.
            float tempWidth = (float) (graphShowWidth / (MAX_SHOW_DATA_NUM * factorX));

            int bufPoint = 0;

            // Selects which buffered line y_Coordinate reads: the bottom of the shown window while
            // scrolling, otherwise index 0.
            if (scrollStartFlag == true) {
                // In the case where scroll occurs, cursor move from right end
                // to left end.
                bufPoint = rwm.receiveBufShowBottom;
                cursorBufPoint = 0;
            } else {
                cursorBufPoint = 0;
            }

            r = getResources();
            // This local shadows the bitmap field, so the field is not changed here.
            Bitmap bitmap = BitmapFactory.decodeResource(r, R.drawable.arowdiaglam);
            // Creation of an arrow of cursor
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Turns the arrow a quarter turn counter-clockwise before scaling it to a fixed 75 x
            // 75 pixels.
            matrix.postRotate(-90);
            Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

            bitmap = Bitmap.createScaledBitmap(tempBitmap, 75, 75, true);

            mCursorView.setImageBitmap(bitmap);
            // Subtracting the view's integer-divided centre from the slot width puts that centre
            // at the slot x; the same is done for the line, point and label.
            mCursorView.setTranslationX(tempWidth - ((mCursorView.getRight() + mCursorView.getLeft()) / 2));

            // create Bitmap of cursor line
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setAntiAlias(true);

            Bitmap lineBitmap = BitmapFactory.decodeResource(r, R.drawable.cursor);
            lineBitmap.getWidth();
            lineBitmap.getHeight();

            // Stretches the line image to 1 pixel wide and the full graph height.
            lineBitmap = Bitmap.createScaledBitmap(lineBitmap, 1, graphShowHeight, true);
            mImageView.setImageBitmap(lineBitmap);
            mImageView.setTranslationX(tempWidth
                    - ((mImageView.getRight() + mImageView.getLeft()) / 2));

            mCursorPointView.setTranslationX(tempWidth
                    - ((mCursorPointView.getRight() + mCursorPointView.getLeft()) / 2));

            cursorText.setTranslationX(tempWidth
                    - ((cursorText.getRight() + cursorText.getLeft()) / 2));

            // The same array is passed on, so factorY scaling done in y_Coordinate changes
            // maxScale here too.
            y_Coordinate(maxScale, bufPoint);
        }
    }

    /**
     * Parses the buffered line at bufPoint into a number and unit, converts the number to the
     * display unit through GetMaxScale, and maps it to a y translation for the cursor point and
     * its label. Any exception, such as a short line, a missing field or an unparsable setting, is
     * caught and printed, and the steps after it are skipped.
     */
    private void y_Coordinate(double maxScale[], int bufPoint) {
        if (null != rwm) {
            double temp_scaleMax;
            double temp_scaleMin;
            String[] tempBuf;
            double tempGraphShowHeight = graphShowHeight;

            try {
                // Pixel offset of the scroll: a 400 px height with count -1 gives -50.
                y_point_addScroll = (float) (tempGraphShowHeight / 8 * y_scrollCount);

                tempBuf = rwm.receiveListString.get(bufPoint).split(",");
                if (i0r_drawLineFlag == false) {
                    tempBuf = tempBuf[1].split(" ");
                } else {
                    tempBuf = tempBuf[4].split(" ");
                }

                // Auto scale, the default, takes the largest unit from GetMaxScale; manual scale
                // uses the unit saved under y_scaleUnit.
                boolean autoScaleFlag = sharedPreferences.getBoolean("pYAutoScale", true);

                float finalValue = 0;
                String temp_selectUnit;
                int maxUnitNum, unitUifference;

                if (autoScaleFlag == true) {
                    maxUnitNum = m_getMaxScale.getMaxUnit();
                } else {
                    temp_selectUnit = sharedPreferences.getString("y_scaleUnit",
                            getString(R.string.no_setting));
                    maxUnitNum = m_getMaxScale.getNowUnitNo(temp_selectUnit);
                }

                // Unit-step gap between the display unit and the reading's unit, passed to
                // getFinalValue with the number text.
                unitUifference = maxUnitNum - m_getMaxScale.getNowUnitNo(tempBuf[1]);

                // An OL reading keeps finalValue at 0 and skips both y placements below; only the
                // horizontal clamp runs.
                if (!tempBuf[0].equals("OL")) {
                    finalValue = m_getMaxScale.getFinalValue(unitUifference, tempBuf[0]);
                }

                // Manual limits come from text settings; a value that does not parse as a double
                // throws into the catch below.
                if (autoScaleFlag == false) {
                    temp_scaleMax = Double.valueOf(sharedPreferences.getString("y_scaleMax",
                            getString(R.string.no_setting)))
                            .doubleValue();
                    temp_scaleMin = Double.valueOf(sharedPreferences.getString("y_scaleMin",
                            getString(R.string.no_setting)))
                            .doubleValue();

                    // maxScale is scaled in place, so the caller's array changes as well.
                    if (factorY != 1.0) {
                        maxScale[0] = maxScale[0] * factorY;
                        temp_scaleMax = temp_scaleMax * factorY;
                        temp_scaleMin = temp_scaleMin * factorY;
                    }

                    // if scale setting is for user who uses minus sign,
                    // biased height and height which will be set cursor line
                    tempGraphShowHeight = tempGraphShowHeight
                            + (tempGraphShowHeight / 4)
                            * (temp_scaleMin / ((temp_scaleMax - temp_scaleMin) / 4));

                    // tempGraphShowHeight is now H + H * min / (max - min), the pixel row of zero:
                    // H 400, max 10, min -6 gives 250, so a value v maps to 250 - v / 10 * 250,
                    // putting 10 at 0 and -6 at 400, before the scroll offset and the point's
                    // centre are subtracted.
                    if (!tempBuf[0].equals("OL")) {
                        mCursorPointView
                                .setTranslationY((float) ((tempGraphShowHeight - (finalValue / temp_scaleMax * tempGraphShowHeight)) - y_point_addScroll)
                                        - ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2));

                        // The problem area which may extend beyond the
                        // graphShow
                        final float y_coordinate = (float) ((tempGraphShowHeight - cursorText
                                .getHeight()) - (finalValue / temp_scaleMax *
                                tempGraphShowHeight) - y_point_addScroll -
                                ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2));

                        // If text label which indicate value displayed on the
                        // top of circle
                        // , set amount of move at plus side.
                        if (y_coordinate >= 0) {
                            // The label normally sits its own height above the point, at a
                            // non-negative offset.
                            cursorText.setTranslationY(y_coordinate);
                        } else {
                            // Otherwise it would leave the top, so the label goes one point-height
                            // below the point's offset instead.
                            cursorText.setTranslationY((float) (tempGraphShowHeight -
                                    (finalValue / temp_scaleMax * tempGraphShowHeight) -
                                    y_point_addScroll -
                                    ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2))
                                    + mCursorPointView.getHeight());
                        }
                    }

                    // bounds checking on label which indicate value
                    if (cursorText.getTranslationX() + cursorText.getRight() > graphShowLayout
                            .getRight()) {
                        // A label running past the layout's right edge is pulled back so its right
                        // edge meets that edge; one left of the layout's left edge is pinned to
                        // it.
                        cursorText.setTranslationX(graphShowLayout.getRight()
                                - cursorText.getRight());
                    } else if (cursorText.getTranslationX() < graphShowLayout.getLeft()) {
                        cursorText.setTranslationX(graphShowLayout.getLeft());
                    }

                } else {
                    // Auto scale: only the range maximum is scaled by factorY.
                    if (factorY != 1.0) {
                        maxScale[0] = maxScale[0] * factorY;
                    }

                    // When maxScale[2] is 1, the zero line sits at half the graph height
                    if (maxScale[2] == 1) {
                        // The maximum is made positive so the range runs plus and minus max about
                        // the middle: with 400 px and max 5 the base is 200, so 5 maps to 0 and -5
                        // to 400 before the scroll and centre offsets.
                        if (maxScale[0] >= 0) {
                            maxScale[0] = maxScale[0];
                        } else {
                            maxScale[0] = maxScale[0] * -1f;
                        }
                        tempGraphShowHeight = tempGraphShowHeight / 2;
                    }

                    if (!tempBuf[0].equals("OL")) {
                        // Same mapping as the manual branch, with maxScale[0] as the top value;
                        // without the halving, zero sits on the bottom edge.
                        final float y_coordinate = (float) ((tempGraphShowHeight - cursorText
                                .getHeight()) -
                                (finalValue / maxScale[0] * tempGraphShowHeight) - y_point_addScroll -
                                ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2));

                        mCursorPointView
                                .setTranslationY((float) ((tempGraphShowHeight - (finalValue / maxScale[0] * tempGraphShowHeight)) - y_point_addScroll)
                                        - ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2));

                        // Same above-or-below choice for the label as in the manual branch.
                        if (y_coordinate >= 0) {
                            cursorText.setTranslationY(y_coordinate);
                        } else {
                            cursorText.setTranslationY((float) (tempGraphShowHeight -
                                    (finalValue / maxScale[0] * tempGraphShowHeight) -
                                    y_point_addScroll -
                                    ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2))
                                    + mCursorPointView.getHeight());
                        }
                    }

                    // Same horizontal clamp as the manual branch.
                    if (cursorText.getTranslationX() + cursorText.getRight() > graphShowLayout
                            .getRight()) {
                        cursorText.setTranslationX(graphShowLayout.getRight()
                                - cursorText.getRight());
                    } else if (cursorText.getTranslationX() < graphShowLayout.getLeft()) {
                        cursorText.setTranslationX(graphShowLayout.getLeft());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts a new entry at the top, binds a freshly built adapter to the ListView, trims one
     * entry from the end once the count reaches the limit, and scrolls back to the top.
     */
    private void addDataList(String t_no, String t_data, String t_time) {
        ItemBean dataListBean;

        dataListBean = new ItemBean();
        dataListBean.setNo(t_no);
        dataListBean.setData(t_data);
        dataListBean.setDate(t_time);
        // Index 0 keeps the newest entry first, so the last item is the oldest.
        list.add(0, dataListBean);

        // A new adapter over the same list is set on every call.
        adapter = new ListAdapter(getApplicationContext(), list);
        listView.setAdapter(adapter);

        // The limit is 200 entries, or 1000 while bIsLoadedData is set.
        int dataMaxLenght = 200;
        if (bIsLoadedData == true) {
            dataMaxLenght = 1000;
        }

        // The >= test removes an item as soon as the limit is reached, and only one item goes per
        // call, so a list already above the limit keeps its size rather than shrinking.
        if (adapter.getCount() >= dataMaxLenght) {
            ItemBean lastItem = adapter.getItem(adapter.getCount() - 1);
            adapter.remove(lastItem);
        }

        // Returns the view to the newest entry after the adapter change.
        listView.setSelection(0);
        adapter.notifyDataSetChanged();
    }
}
