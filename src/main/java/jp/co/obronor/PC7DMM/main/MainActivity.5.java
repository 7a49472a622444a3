/*
 * Draws received meter readings as a scrolling graph and lets the user pan, zoom and move a cursor
 * over it. The window of samples on screen is the index range receiveBufShowBottom to
 * receiveBufShowTop in the ReadWriteThread's receiveListString, and this activity moves that
 * range. Dragging the graph shifts the range sideways and changes y_scrollCount vertically, and
 * each shift rebuilds the background bitmap and redraws. When a drag ends during communication, a
 * one-second timer runs, and after a few ticks it calls scrollReStart, which puts the window back
 * on the newest samples. onWindowFocusChanged sizes the graph once, the first time real layout
 * sizes are known.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.connect.ConnectService;
import jp.co.obronor.PC7DMM.connect.ReadWriteThread;

/**
 * The rwm window indices are shared with the receiving thread, so every scroll step here writes
 * straight into that object's fields.
 */
public class MainActivity extends Activity implements View.OnTouchListener,
		View.OnClickListener, GestureDetector.OnDoubleTapListener, AbsListView.OnScrollListener {

	//ＧＵＩ
	private ImageView mImageView;
	private ImageView mCursorPointView;
	private ImageView mCursorView;
	TextView cursorText;
	LinearLayout graphShowLayout;
	
	LinearLayout bottomScaleShowLayout;
	TextView bottomScale1;
	TextView bottomScale2;
	TextView bottomScale3;
	TextView leftScale1;
	TextView leftScale2;
	TextView leftScale3;
	TextView leftScale4;
	
	TextView i0Text;
	TextView i0rText;
	
	Bitmap bitmap;
	Canvas canvas;

	//デフォルトのグラフ表示サイズ
	private int defultGraphHeight;
	/**
	 * Lower bound for the bitmap size: bitmapCreateInit uses these values whenever a requested
	 * size is smaller in either direction.
	 */
	private int defultGraphWight;
	
	//グラフ表示している場合のサイズ
	int graphShowHeight = 0;
	/**
	 * Set once in onWindowFocusChanged and rounded to a multiple of MAX_SHOW_DATA_NUM, so one
	 * sample step is a whole number of pixels at factor 1.
	 */
	int graphShowWidth  = 0;
	
	//グラフの横軸、縦軸を表示しているスケールのピクセル座標値を保存する配列
	int[] bottomScaleCoordinate;
	/**
	 * Pixel centres of the scale labels, refilled on every bitmapCreateInit call and used to place
	 * the grid lines.
	 */
	int[] leftScaleCoordinate;
	
	GetMaxScale m_getMaxScale;
	
	//ジェスチャー検出に使用するクラス
	private GestureDetector gestureDetector;
	
	
	/**
	 * Touch anchor, moved forward one sample step at a time rather than snapped to the finger, so
	 * a drag of part of a step carries over to the next move event.
	 */
	float x_oldPoint;
	float y_oldPoint;
	float x_nowPoint;
	float y_nowPoint;
	
	
	/**
	 * scroll_up and scroll_down compare these against a quarter of the graph height to decide
	 * whether a vertical shift is allowed.
	 */
	float minValueHeight;
	float maxValueHeight;
	
	
	//選択しているデバイスの名前
	private String deviceName;
	
	/**
	 * Makes the sizing in onWindowFocusChanged run only once; it is set before the work starts, so
	 * a failure there is not retried.
	 */
	private boolean FIRST_INIT_FINISHED = false;
	SharedPreferences sharedPreferences;
	private boolean SCALING_FLAG;
	/**
	 * Samples on screen at an X factor of 1; the pixel width of one sample is graphShowWidth /
	 * (MAX_SHOW_DATA_NUM * factorX).
	 */
	private static int MAX_SHOW_DATA_NUM = 20;
	
	/**
	 * Set on every touch-down on the graph and cleared only when scrollReStart cancels a pending
	 * timer.
	 */
	private boolean stopFlag = false;
	
	private float y_point_addScroll;
	
	/**
	 * When false, the cursor offset is used as the list index directly; when true, it is added to
	 * receiveBufShowBottom.
	 */
	public boolean scrollStartFlag;
	
	/**
	 * First list index that scrollReStart copies out through addDataList.
	 */
	Long listNowNo;
	
	private Handler mHandler;
	
	//サービスのインスタンス
	private ConnectService mBoundService;

	ReadWriteThread rwm;

	boolean communicationFlag;
	
	Runnable timeCountRun;
	/**
	 * Seconds counted by timeCountRun; reset to 0 whenever a new touch or a restart cancels the
	 * timer.
	 */
	int stopCount;
	
	boolean i0r_state;
	
	//スケール変更を表す変数の定義
	
	private ScaleGesture m_scaleGesture;
	private ScaleGestureDetector gesDetect;
	private double factorX;
	private double factorY;
	boolean rotateState;
	
	boolean cursorState;
	/**
	 * Number of vertical pan steps, changed by scroll_up, scroll_down and y_ScrollFix and reset to
	 * 0 by graphInit.
	 */
	int y_scrollCount;
	/**
	 * Cursor position as a sample offset from the left edge of the visible window.
	 */
	int cursorBufPoint;
	
	private boolean debug_mode;

	//上部アクションバーに表示される記録・停止ボタン
	MenuItem rec_stopButton;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every event goes to the gesture detector first, so tap callbacks fire whatever mode the
		// graph is in.
		this.gestureDetector.onTouchEvent(event);

		if(cursorState){
			
		if(view == mCursorView) {
			float x = event.getRawX();
			// Pixel width of one sample, for example 800 / (20 * 2.0) = 20 px when the width is
			// 800 and factorX is 2.
			float nextPointPuls =(float) (graphShowWidth / (MAX_SHOW_DATA_NUM * factorX)) ;
		
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d("ACTIONS", "ACTION_DOWN");
			
			x_oldPoint = event.getRawX();
				break;
				
			case MotionEvent.ACTION_MOVE:
				Log.d("ACTIONS", "ACTION_MOVE");
				
				// Without the thread there is no list to index, so the cursor cannot move.
				if(rwm == null) break;
				
				double[] max = m_getMaxScale.getShowGraphRange(rwm, rwm.receiveBufShowBottom, rwm.receiveBufShowTop);
				
				Log.d("x_oldPoint", String.valueOf(x_oldPoint));
				
				// The cursor moves only while its absolute index lies inside receiveListString.
				if(rwm.receiveBufShowBottom + cursorBufPoint <= rwm.receiveListString.size() - 1 &&
					rwm.receiveBufShowBottom + cursorBufPoint >= 0) {
					// A right step needs the finger to pass the anchor by a full sample width and
					// the cursor to stay below receiveBufShowTop-1; only one step is taken per
					// move event.
					if (x_oldPoint + nextPointPuls < x && (rwm.receiveBufShowBottom + cursorBufPoint < rwm.receiveBufShowTop-1 ||
							rwm.receiveBufShowBottom + cursorBufPoint < rwm.receiveBufShowTop-1) ) {
						x_oldPoint += nextPointPuls;
						cursorBufPoint+=1;
						// Centres the view on the cursor's sample: offset*step + step - view
						// centre, for example 3*20 + 20 - 10 = 70 px for a 20 px view.
						mImageView.setTranslationX( (cursorBufPoint)*nextPointPuls + (nextPointPuls - ((mImageView.getRight() + mImageView.getLeft() )/2)));
						mCursorView.setTranslationX((cursorBufPoint)*nextPointPuls + (nextPointPuls - ((mCursorView.getRight() + mCursorView.getLeft() )/2)));
						if(!scrollStartFlag){
							cursorTextCreate(cursorBufPoint);
							mCursorPointView.setTranslationX((cursorBufPoint)*nextPointPuls + (nextPointPuls - ((mCursorPointView.getRight() + mCursorPointView.getLeft() )/2)));
							cursorText.setTranslationX((cursorBufPoint)*nextPointPuls + (nextPointPuls - ((cursorText.getRight() + cursorText.getLeft() )/2)));
							y_Coordinate(max, cursorBufPoint);
						}
						else if(scrollStartFlag){
							cursorTextCreate(rwm.receiveBufShowBottom + cursorBufPoint);
							mCursorPointView.setTranslationX((cursorBufPoint)*nextPointPuls + (nextPointPuls - ((mCursorPointView.getRight() + mCursorPointView.getLeft() )/2)));
							cursorText.setTranslationX((cursorBufPoint)*nextPointPuls + (nextPointPuls - ((cursorText.getRight() + cursorText.getLeft() )/2)));
							y_Coordinate(max, rwm.receiveBufShowBottom + cursorBufPoint);
						}
						
						
					}
					else if(x_oldPoint - nextPointPuls > x && rwm.receiveBufShowBottom + cursorBufPoint > rwm.receiveBufShowBottom) {
						// The left step mirrors the right step and is allowed only while
						// cursorBufPoint is above 0.
						x_oldPoint -= nextPointPuls;
						cursorBufPoint-=1;
						mImageView.setTranslationX( (cursorBufPoint)*nextPointPuls + (nextPointPuls - ((mImageView.getRight() + mImageView.getLeft() )/2)));
						mCursorView.setTranslationX((cursorBufPoint)*nextPointPuls + (nextPointPuls - ((mCursorView.getRight() + mCursorView.getLeft() )/2)));
						if(!scrollStartFlag){
							cursorTextCreate(cursorBufPoint);
							mCursorPointView.setTranslationX((cursorBufPoint)*nextPointPuls + (nextPointPuls - ((mCursorPointView.getRight() + mCursorPointView.getLeft() )/2)));
							cursorText.setTranslationX((cursorBufPoint)*nextPointPuls + (nextPointPuls - ((cursorText.getRight() + cursorText.getLeft() )/2)));
							y_Coordinate(max, cursorBufPoint);
						}
						else if(scrollStartFlag){
							cursorTextCreate(rwm.receiveBufShowBottom + cursorBufPoint);
							mCursorPointView.setTranslationX((cursorBufPoint)*nextPointPuls + (nextPointPuls - ((mCursorPointView.getRight() + mCursorPointView.getLeft() )/2)));
							cursorText.setTranslationX((cursorBufPoint)*nextPointPuls + (nextPointPuls - ((cursorText.getRight() + cursorText.getLeft() )/2)));
							y_Coordinate(max, rwm.receiveBufShowBottom + cursorBufPoint);	
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.d("ACTIONS", "ACTION_UP");
				break;
			case MotionEvent.ACTION_CANCEL:
				Log.d("ACTIONS", "ACTION_CANCEL");
				break;
				
			default:
				break;
			}
		}
		
		}else{
			

		// With the cursor off, drags on the graph pan it instead.
		if (view == graphShowLayout) {
			// In debug mode the graph ignores touches entirely.
			if(!debug_mode){
			if(rwm != null){
				if(!cursorState){
				if(SCALING_FLAG){
					// Two or more pointers go to the scale detector; a single pointer pans the
					// graph.
					if(event.getPointerCount() >= 2){
						this.gesDetect.onTouchEvent(event);
					}else{

						

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// A new touch cancels any pending resume timer, so the countdown
							// starts over after this drag.
							if(timeCountRun != null){
								stopCount = 0;
								mHandler.removeCallbacks(timeCountRun);
								timeCountRun = null;
							}

							stopFlag = true;
							x_oldPoint = event.getRawX();
							y_oldPoint = event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							float nextPointPuls =(float) (graphShowWidth / (MAX_SHOW_DATA_NUM * factorX)) ;
							x_nowPoint = event.getRawX();
							y_nowPoint = event.getRawY();

							// Horizontal moves under 12 px are ignored. Dragging left shows newer
							// samples, but only while scrolling is on and the top index is not yet
							// the last one.
							if (x_oldPoint - 12 > x_nowPoint && scrollStartFlag) {

								if(rwm.receiveBufShowTop  < rwm.receiveListString.size() - 1){

									scroll_Left(nextPointPuls);

								}

							}else if(x_oldPoint + 12 < x_nowPoint ){
								// Dragging right shows older samples unless the thread has set
								// endScrollFlag.
								if(!rwm.endScrollFlag){

									if(scrollStartFlag) {
										if(rwm.receiveBufShowBottom >= 0){

											scroll_Right(nextPointPuls);
										}

									}
								}
							}

							// Vertical moves need 40 px; moving the finger down calls scroll_down.
							if(y_oldPoint + 40 < y_nowPoint){

								scroll_down();
							}else if(y_oldPoint - 40 > y_nowPoint){

								scroll_up();
							}
							break;



						case MotionEvent.ACTION_UP:

							// Releasing during communication starts the timer that later returns
							// the view to live data.
							if(communicationFlag){
								stopTimeCount();
							}

							break;
						case MotionEvent.ACTION_CANCEL:
							if(communicationFlag){
								stopTimeCount();
							}
							break;
						}
					}
				}else{
					// The same panning without the scaling mode: multi-touch is not sent to the
					// scale detector here.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(timeCountRun != null){
							stopCount = 0;
							mHandler.removeCallbacks(timeCountRun);
							timeCountRun = null;
						}
						stopFlag = true;
						x_oldPoint = event.getRawX();
						y_oldPoint = event.getRawY();
						break;

					case MotionEvent.ACTION_MOVE:
						float nextPointPuls =(float) (graphShowWidth / (MAX_SHOW_DATA_NUM * factorX)) ;
						x_nowPoint = event.getRawX();
						y_nowPoint = event.getRawY();
						if (x_oldPoint - 12 > x_nowPoint && scrollStartFlag) {
							if(rwm.receiveBufShowTop  < rwm.receiveListString.size() - 1){
								scroll_Left(nextPointPuls);
							}
						}else if(x_oldPoint + 12 < x_nowPoint && !rwm.endScrollFlag){
							if(scrollStartFlag) {
								if(rwm.receiveBufShowBottom >=0) {
									scroll_Right(nextPointPuls);
								}
							}
						}
						if(y_oldPoint + 40 < y_nowPoint){
							scroll_down();
						}else if(y_oldPoint - 40 > y_nowPoint){
							scroll_up();
						}
						break;


					case MotionEvent.ACTION_UP:
						if(communicationFlag){
							stopTimeCount();
						}
						break;

					case MotionEvent.ACTION_CANCEL:
						if(communicationFlag){
							stopTimeCount();
						}
						break;
					}
				}
			}
			}}

		}
		}
		// The event is always consumed, so the views never pass touches on.
		return true;
	}

	/**
	 * Moves the window toward older samples, one index per sample width dragged, and stops at
	 * index 0. Example: step 20, anchor 100, finger 165: the loop runs three times (120, 140,
	 * 160), and the 5 px left over stays for the next event.
	 */
	private void scroll_Right(float nextPointPuls){
		if(rwm != null){

			while (x_oldPoint + nextPointPuls <  x_nowPoint && rwm.receiveBufShowBottom > 0) {
				rwm.receiveBufShowTop--;
				rwm.receiveBufShowBottom--;
				x_oldPoint += nextPointPuls;
			}

			bitmapCreateInit(graphShowHeight, graphShowWidth);

			upDataGraph(false);

			y_ScrollCountFix();
		}
	}

	/**
	 * Mirror of scroll_Right: moves the window toward newer samples until the finger is reached or
	 * the top index reaches the list size.
	 */
	private void scroll_Left(float nextPointPuls){
		if(rwm != null){

			while (x_oldPoint - nextPointPuls > x_nowPoint && rwm.receiveBufShowTop <  rwm.receiveListString.size()) {
				rwm.receiveBufShowTop++;
				rwm.receiveBufShowBottom++;
				x_oldPoint -= nextPointPuls;
			}

			bitmapCreateInit(graphShowHeight, graphShowWidth);

			upDataGraph(false);
			y_ScrollCountFix();
		}
	}

	private void scroll_up(){
		// Shift margin of a quarter of the height, rounded down to an eighth first: a height of
		// 500 gives 62 * 2 = 124.
		int tempValue = (graphShowHeight / 8) * 2;

		if(tempValue <0) tempValue = tempValue * -1;

		// The graph scrolls only while the lowest plotted pixel stays more than the margin above
		// 0. The anchor is reset so that the next shift needs another 40 px of movement.
		if((minValueHeight - tempValue) > 0){
			y_oldPoint = y_nowPoint;
			y_scrollCount++;
			bitmapCreateInit(graphShowHeight, graphShowWidth);
			upDataGraph(false);
		}
	}

	private void scroll_down(){
		int tempValue = (graphShowHeight / 8) * 2;

		if(tempValue <0) tempValue = tempValue * -1;

		// The same rule at the bottom: the highest plotted pixel plus the margin must stay inside
		// the graph height.
		if(maxValueHeight + tempValue < graphShowHeight){
			y_oldPoint = y_nowPoint;
			y_scrollCount--;
			bitmapCreateInit(graphShowHeight, graphShowWidth);
			upDataGraph(false);
		}
	}

	/**
	 * Changes y_scrollCount until the pixel for y_point falls in the band height/2 ± height/8. It
	 * subtracts the field y_point_addScroll, not the last parameter. Example: height 400 gives a
	 * band of 150..250; with y_point 90 and maxScale 100 the start is 40, and three steps of 50
	 * bring it to 190, so the count drops by 3.
	 */
	private void y_ScrollFix(double mGraphShowHeight, float y_point, double maxScale, float y_point_for_addScroll){
		float tempAddScroll = graphShowHeight / 8 ;
		float bottomLimit = (float)(graphShowHeight / 2) - tempAddScroll;
		float topLimit = (graphShowHeight / 2) + tempAddScroll;

		float y_coordinate;

		boolean endFlag = false;
		//値の座標が表示中央付近に入るまでy方向のスクロール数を補正する
		y_coordinate = (float) ((mGraphShowHeight - ((y_point / maxScale) * mGraphShowHeight)) - y_point_addScroll);

		while(!endFlag){
			if(y_coordinate < bottomLimit){

				y_scrollCount--;
				y_coordinate = y_coordinate + tempAddScroll;
			}else if(y_coordinate > topLimit){
				y_scrollCount++;
				y_coordinate = y_coordinate - tempAddScroll;
			}else{
				endFlag = true;
			}
		}
	}

	/**
	 * Resets to X scale pointer 0 and Y scale pointer 6, reads both factors from m_scaleGesture,
	 * and clears the vertical pan.
	 */
	private void graphInit(){
		m_scaleGesture.X_scalePointer = 0;
		factorX = m_scaleGesture.getX_scale(m_scaleGesture.X_scalePointer);
		m_scaleGesture.Y_scalePointer = 6;
		factorY = m_scaleGesture.getY_scale(m_scaleGesture.Y_scalePointer);
		y_scrollCount = 0;
	}


	/**
	 * The tap callbacks only log and report the event as handled.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		Log.v("onDoubleTap", "onDoubleTap");
		return true;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		Log.v("onDoubleTapEvent", "onDoubleTapEvent");
		return true;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.v("onSingleTapConfirmed", "onSingleTapConfirmed");
		return true;
	}


	/**
	 * Posts a runnable every second. The first three runs only count up; the fourth calls
	 * scrollReStart, which sets timeCountRun to null, so the check below stops it from posting
	 * again, about four seconds after release.
	 */
	private void stopTimeCount(){
		timeCountRun = new Runnable() {
			@Override
			public void run() {

				if(stopCount < 3){
					stopCount++;
				}else{
					scrollReStart();
				}
				if(timeCountRun != null){

					mHandler.postDelayed(this, 1000);
				}
			}
		};

		mHandler.postDelayed(timeCountRun, 1000);
	}

	//スクロールのストッパー解除
	private void scrollReStart(){

		// Cancels the pending timer and clears the stop state, but only if a timer exists.
		if(timeCountRun != null){
			stopCount = 0;
			mHandler.removeCallbacks(timeCountRun);
			timeCountRun = null;
			stopFlag = false;
		}
		if(rwm != null){
			// Copies entries from listNowNo onward through addDataList, using the 1-based index as
			// the label. Each entry is split on commas, fields 1 and 2 are joined and field 3 is
			// passed alone, so every entry needs at least four fields.
			if(communicationFlag && !rotateState){
				for(int i = (int)(listNowNo + 0); i < rwm.receiveListString.size(); i++){

					if(rwm.receiveListString.get(i) != null){
						String data[] = rwm.receiveListString.get(i).split(",");
						addDataList(String.valueOf(i + 1), String.valueOf(data[1])+","+data[2],data[3] );
					}
				}
			}

			if(rwm.bIsStart() && communicationFlag && mBoundService != null){
				Toast.makeText(this, getString(R.string.restart_scroll), Toast.LENGTH_SHORT).show();
			}
			// Jumps to the newest data: top is the last index and bottom is top minus the samples
			// per screen, clamped at 0. Example: 100 entries and factorX 2 give top 99 and bottom
			// 59.
			rwm.receiveBufShowTop = rwm.receiveListString.size()-1;
			if(rwm.receiveBufShowTop-(MAX_SHOW_DATA_NUM * factorX)<0){
				rwm.receiveBufShowBottom = 0;
			}else{
				rwm.receiveBufShowBottom = (int)(rwm.receiveBufShowTop-(MAX_SHOW_DATA_NUM * factorX));
			}
		}
	}









	/**
	 * Sizes are read here because layout widths and heights are only valid once the window has
	 * focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!FIRST_INIT_FINISHED ) {
			try {
				FIRST_INIT_FINISHED = true;
				// The record button shows stop while the service holds a recording widget or a
				// schedule timer, and record otherwise.
				if(mBoundService.getRecSdWidget() != null || mBoundService.getScheduleTimer() != null){
					rec_stopButton.setIcon(R.drawable.ic_action_stop);
				}else{
					rec_stopButton.setIcon(R.drawable.ic_action_rec);
				}
				if(debug_mode){

					mHandler.obtainMessage(6);
				}


				if(graphShowHeight == 0 ){

					// Height is forced even by integer division. Width is rounded down to whole
					// sample steps: at factorX 1, a layout width of 1010 gives 1010/20 = 50, then
					// 50*20 = 1000.
					graphShowHeight = graphShowLayout.getHeight() / 2 * 2;
					graphShowWidth = (int)((graphShowLayout.getWidth() / (MAX_SHOW_DATA_NUM * factorX))) * MAX_SHOW_DATA_NUM;
				}
				// The bottom scale strip is given the graph's width so its labels line up with the
				// grid lines.
				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(graphShowWidth, (int)(bottomScaleShowLayout.getHeight()));
				bottomScaleShowLayout.setLayoutParams(layoutParams);
				bottomScaleShowLayout.invalidate();
				android.widget.LinearLayout.LayoutParams flLayoutParams = new android.widget.LinearLayout.LayoutParams(graphShowWidth, graphShowHeight);
				graphShowLayout.setLayoutParams(flLayoutParams);

				graphShowLayout.invalidate();
				  if(rotateState){
						android.widget.LinearLayout.LayoutParams barlayoutParams = new android.widget.LinearLayout.LayoutParams(((LinearLayout) findViewById(R.id.leftScaleLayout)).getWidth(), (int)(bottomScaleShowLayout.getHeight()));
						((LinearLayout)findViewById(R.id.spaceLayout_bottomm)).setLayoutParams(barlayoutParams);
				  }
				// This bitmap is replaced straight away by the one bitmapCreateInit builds.
				bitmap = Bitmap.createBitmap(graphShowWidth, graphShowHeight, Bitmap.Config.ARGB_8888);

				if(bitmap == null) Log.d("bitmap NULL", "bitmap NULL");
				if(canvas == null) Log.d("canvas NULL", "canvas NULL");
				bitmapCreateInit(graphShowHeight, graphShowWidth);

				if(rwm != null){
					//スタートの前に受信したデータがあったら、そのデータを表示する
					rwm.receiveBufShowTop = rwm.receiveListString.size()-1;
					rwm.receiveBufShowBottom = rwm.receiveBufShowTop - MAX_SHOW_DATA_NUM;
					if(rwm.receiveBufShowBottom < 0) {
						rwm.receiveBufShowBottom = 0;
						rwm.receiveBufShowTop = rwm.receiveListString.size()-1;
					}

					upDataGraph(false);

					  if(!rotateState){
		    				// For the I0R-100 device, i0Text is always shown and i0rText only when
		    				// i0r_state is set; other devices are left unchanged.
		    				if(deviceName.equals("I0R-100") && i0r_state){
		    					i0Text.setVisibility(View.VISIBLE);
		    					i0rText.setVisibility(View.VISIBLE);
		    				}else if(deviceName.equals("I0R-100")){
		    					i0Text.setVisibility(View.VISIBLE);
		    					i0rText.setVisibility(View.GONE);
		    				}
					  }
				}

				// Device setup runs after the graph has been sized.
				setupDevice();

			}catch(Exception e){
				e.printStackTrace();
			}

		}

	}

	//グラフ背景のビットマップを作り直し、スケール位置の補助線を描画する
	private void bitmapCreateInit(int bit_Height, int bit_Width ){

		//ビットマップの作成
		if(bit_Height < defultGraphHeight || bit_Width < defultGraphWight){
			// If either dimension is too small, both fall back to the defaults together.
			bit_Height = defultGraphHeight;
			bit_Width = defultGraphWight;
		}
		bitmap = Bitmap.createBitmap( bit_Width, bit_Height, Bitmap.Config.ARGB_8888);

		//ビットマップをキャンバスコンテナにする
		canvas = new Canvas(bitmap);

		//キャンバスの背景色を設定
		String t_color = sharedPreferences.getString("myBackgroundColor", getString(R.string.Black));
		// The background colour comes from the myBackgroundColor preference, with the Black string
		// as the default.
		canvas.drawColor(getColor(t_color));
		//ペイントの属性の設定

		Paint paint = new Paint();

		paint.setColor(Color.parseColor("#00ccff"));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		//キャンバスに描画する文字用ペイントの作成
		Paint paint222 = new Paint();

		paint222.setColor(Color.RED);
		paint222.setAntiAlias(true);
		paint222.setTextSize(40);


		//キャンバスにスケール位置の縦横補助線を表示するための値取得

		if(nowRotateState()){
			// Vertical grid lines sit at the horizontal midpoints of the three bottom labels,
			// taken from their current layout positions.
			bottomScaleCoordinate = new int[4];
			bottomScaleCoordinate[0] = (bottomScale1.getLeft() + bottomScale1.getRight()) / 2;
			bottomScaleCoordinate[1] = (bottomScale2.getLeft() + bottomScale2.getRight()) / 2;
			bottomScaleCoordinate[2] = (bottomScale3.getLeft() + bottomScale3.getRight()) / 2;

			canvas.drawLine(bottomScaleCoordinate[0],
							0,
							bottomScaleCoordinate[0],
							bit_Height, 
						paint);
			canvas.drawLine(bottomScaleCoordinate[1],
							0,
							bottomScaleCoordinate[1],
							bit_Height, 
						paint);
			canvas.drawLine(bottomScaleCoordinate[2],
							0,
							bottomScaleCoordinate[2],
							bit_Height, 
						paint);
		}else{
			bottomScaleCoordinate = new int[3];
			bottomScaleCoordinate[0] = (bottomScale1.getLeft() + bottomScale1.getRight()) / 2;
			bottomScaleCoordinate[1] = (bottomScale2.getLeft() + bottomScale2.getRight()) / 2;
			bottomScaleCoordinate[2] = (bottomScale3.getLeft() + bottomScale3.getRight()) / 2;

			canvas.drawLine(bottomScaleCoordinate[0],
							0,
							bottomScaleCoordinate[0],
							bit_Height, 
						paint);
			canvas.drawLine(bottomScaleCoordinate[1],
							0,
							bottomScaleCoordinate[1],
							bit_Height, 
						paint);
			canvas.drawLine(bottomScaleCoordinate[2],
							0,
							bottomScaleCoordinate[2],
							bit_Height, 
						paint);
		}

		// All four left label centres are stored, but only the first three get horizontal lines.
		leftScaleCoordinate = new int[4];

		leftScaleCoordinate[0] = (leftScale1.getTop() + leftScale1.getBottom()) / 2;
		leftScaleCoordinate[1] = (leftScale2.getTop() + leftScale2.getBottom()) / 2;
		leftScaleCoordinate[2] = (leftScale3.getTop() + leftScale3.getBottom()) / 2;
		leftScaleCoordinate[3] = (leftScale4.getTop() + leftScale4.getBottom()) / 2;
		canvas.drawLine(0, leftScaleCoordinate[0], bit_Width, leftScaleCoordinate[0], paint);
		canvas.drawLine(0,
						leftScaleCoordinate[1],
						bit_Width, 
						leftScaleCoordinate[1],
					paint);
		canvas.drawLine(0,
						leftScaleCoordinate[2],
						bit_Width, 
						leftScaleCoordinate[2],
					paint);
	
		// The left axis and the bottom edge are drawn last, over the grid.
		canvas.drawLine(0,
						0,
						0,
						bit_Height, 
					paint);
		canvas.drawLine(0,
						bit_Height,
						bit_Width, 
						bit_Height,
						paint);
		//キャンバスコンテナをビットマップ化し、Layoutをそのビットマップで背景設定


		Drawable background = new BitmapDrawable( bitmap );
		// A new bitmap and drawable are built on every call and replace the layout's background.
		graphShowLayout.setBackgroundDrawable(background);




	}
}
