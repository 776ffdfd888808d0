/*
 * Draws a horizontal stacked bar chart with the XCLCharts StackBarChart. The constructors
 * configure an empty two-series chart with a data axis of 0 to 1200. initView(list, max, min,
 * step) clears the labels and series and rebuilds them from CallNumber records: series 0 holds
 * each record's number, and series 1 holds max minus that number, so every bar stacks up to max.
 * On touch release, triggerClick finds the bar under the finger and highlights it. It then shows a
 * toast with the record's address and number, and passes the record's addr_id to
 * FragmentHighAreas.fragmentHighAreas. The click path indexes the static
 * FragmentHighAreas.callNumbers by bar position, so that list must match, in content and order,
 * the one last given to initView.
 */
package com.example.policesystem.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.policesystem.FragmentHighAreas;
import com.example.policesystem.R;
import com.example.policesystem.model.CallNumber;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarData;
import org.xclcharts.chart.StackBarChart;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class StackBarChart02View extends DemoView {

	private String TAG = "StackBarChart02View";
	/**
	 * One chart instance is configured by chartRender, drawn by render, exposed by bindChart and
	 * hit-tested by triggerClick.
	 */
	private StackBarChart chart = new StackBarChart();
	List<String> chartLabels = new LinkedList<String>();
	/**
	 * Index 0 is the value series and index 1 the remainder series. triggerClick reads values from
	 * index 0.
	 */
	List<BarData> BarDataSet = new LinkedList<BarData>();

	Paint pToolTip = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public StackBarChart02View(Context context) {
		super(context);
		initView();
	}

	public StackBarChart02View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StackBarChart02View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void initView() {
		chartLabels();
		chartDataSet();
		chartRender();
	}

	/**
	 * Both lists are cleared first so repeated calls replace the chart's data instead of appending
	 * to it. Labels and data are built before chartRender hands them to the chart.
	 */
	public void initView(List<CallNumber> callNumbers, double max, double min, double step) {
		chartLabels.clear();
		BarDataSet.clear();
		chartLabels(callNumbers);
		chartDataSet(callNumbers,max,min,step);
		chartRender(callNumbers,max,min,step);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The drawing range follows the view's size, so the chart is laid out again whenever the
		// view is resized.
		super.onSizeChanged(w, h, oldw, oldh);
		
		//设置图表大小
		chart.setChartRange(w,h);
	}

	public void chartRender(List<CallNumber> callNumbers, final double max, final double min, final double step) {
		try {
			//轴线
			chart.getDataAxis().getAxisPaint().setStrokeWidth(getResources().getDimension(R.dimen.px1));
			chart.getCategoryAxis().getAxisPaint().setStrokeWidth(getResources().getDimension(R.dimen.px1));
			
			//禁用缩放
			chart.disableScale();

			//禁用平移,上下
			chart.disablePanMode();
			
			//hide gived axis min
			chart.hideBarEqualAxisMin();
			
			// Keeps the default top, right and bottom padding but replaces the left with a fixed
			// 50 dp.
			int[] ltrb = getBarLnDefaultSpadding();		
			//设置图所在位置四边的padding值
			chart.setPadding(DensityUtil.dip2px(getContext(), 50),ltrb[1],ltrb[2], ltrb[3]);
		
			//显示横向
			chart.setChartDirection(XEnum.Direction.HORIZONTAL);

			chart.setCategories(chartLabels);
			chart.setDataSource(BarDataSet);

			chart.getCategoryAxis().getTickLabelPaint().setTextSize(getResources().getDimension(R.dimen.px22));
			chart.getCategoryAxis().setTickLabelMargin((int)getResources().getDimension(R.dimen.px22));
			//数据轴最大值
			chart.getDataAxis().setAxisMax(max);
			//数据轴最小值	
			chart.getDataAxis().setAxisMin(min);
			//数据轴刻度间隔
			chart.getDataAxis().setAxisSteps(step);
			chart.getDataAxis().getTickLabelPaint().setTextSize(getResources().getDimension(R.dimen.px22));
			chart.getDataAxis().setTickLabelMargin((int)getResources().getDimension(R.dimen.px25));

			//设置标签旋转角度
			chart.getCategoryAxis().setTickLabelRotateAngle(-45f);
			
			chart.setTitleAlign(XEnum.HorizontalAlign.CENTER);

			chart.getAxisTitle().getLowerTitlePaint()
					.setTextSize(getResources().getDimension(R.dimen.px24));

			//显示竖向网格线
			chart.getPlotGrid().showVerticalLines();
			
			chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.DOT);
			
			// Axis tick labels are parsed back to double and printed with no decimals, for example
			// "120.0" becomes "120".
			chart.getDataAxis().setLabelFormatter( new IFormatterTextCallBack(){
				public String textFormatter(String value) {	
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(Double.parseDouble(value));
				}  	
			});
			
			chart.getCategoryAxis().getTickLabelPaint().setColor(Color.BLACK);

			// Bar value labels use two decimals, for example 35.0 becomes "35.00".
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
				@Override
				public String doubleFormatter(Double value) {
					DecimalFormat df = new DecimalFormat("#0.00");
					return df.format(value);
				}
			});

			chart.getBar().getItemLabelPaint().setColor(Color.BLACK);
			chart.getBar().getItemLabelPaint().setTextSize(18);

			//激活点击监听
			chart.ActiveListenItemClick();
			chart.showClikedFocus();
			
			chart.setPlotPanMode(XEnum.PanMode.VERTICAL); 
			
			chart.getBar().setBarMaxPxHeight(100f);
			// postInvalidate queues a redraw that also works when this is called off the UI
			// thread.
			postInvalidate();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	/**
	 * Default setup used by the constructors: the same settings as the public overload, but with a
	 * fixed 0 to 1200 axis in steps of 120, blue category labels and no redraw request.
	 */
	private void chartRender() {
		try {
			//轴线
			chart.getDataAxis().getAxisPaint().setStrokeWidth(getResources().getDimension(R.dimen.px1));
			chart.getCategoryAxis().getAxisPaint().setStrokeWidth(getResources().getDimension(R.dimen.px1));
			
			//禁用缩放
			chart.disableScale();

			//禁用平移,上下
			chart.disablePanMode();
			
			//hide gived axis min
			chart.hideBarEqualAxisMin();
			
			int[] ltrb = getBarLnDefaultSpadding();		
			//设置图所在位置四边的padding值
			chart.setPadding(DensityUtil.dip2px(getContext(), 50),ltrb[1],ltrb[2], ltrb[3]);
			
			//显示横向
			chart.setChartDirection(XEnum.Direction.HORIZONTAL);

			chart.setCategories(chartLabels);
			chart.setDataSource(BarDataSet);

			chart.getCategoryAxis().getTickLabelPaint().setTextSize(getResources().getDimension(R.dimen.px22));
			chart.getCategoryAxis().setTickLabelMargin((int)getResources().getDimension(R.dimen.px22));
			// 设置数据轴最大值
			chart.getDataAxis().setAxisMax(1200.0);	
			//数据轴最小值	
			chart.getDataAxis().setAxisMin(0);
			//数据轴刻度间隔
			chart.getDataAxis().setAxisSteps(120);
			chart.getDataAxis().getTickLabelPaint().setTextSize(getResources().getDimension(R.dimen.px22));
			chart.getDataAxis().setTickLabelMargin((int)getResources().getDimension(R.dimen.px25));

			//设置标签旋转角度
			chart.getCategoryAxis().setTickLabelRotateAngle(-45f);
			
			chart.setTitleAlign(XEnum.HorizontalAlign.CENTER);

			chart.getAxisTitle().getLowerTitlePaint()
					.setTextSize(getResources().getDimension(R.dimen.px24));

			//显示竖向网格线
			chart.getPlotGrid().showVerticalLines();
			
			chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.DOT);
			
			//坐标值自定义格式
			chart.getDataAxis().setLabelFormatter( new IFormatterTextCallBack(){
				public String textFormatter(String value) {	
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(Double.parseDouble(value));
				}  	
			});
			
			chart.getCategoryAxis().getTickLabelPaint().setColor(Color.rgb(1,188,242));

			chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
				@Override
				public String doubleFormatter(Double value) {
					DecimalFormat df = new DecimalFormat("#0.00");
					return df.format(value);
				}
			});
			
			chart.getBar().getItemLabelPaint().setColor(Color.BLACK);
			chart.getBar().getItemLabelPaint().setTextSize(18);

			//激活点击监听
			chart.ActiveListenItemClick();
			chart.showClikedFocus();
			
			chart.setPlotPanMode(XEnum.PanMode.VERTICAL); 
			
			chart.getBar().setBarMaxPxHeight(100f);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@SuppressWarnings("unused")
	private void chartLabels(){
		
		 
		
	}
	/**
	 * Two empty series give the default chart its stacking structure with no bars to draw.
	 */
	private void chartDataSet(){

		List<Double> dataSeriesA = new LinkedList<Double>();
		List<Double> dataSeriesB = new LinkedList<Double>();
		BarDataSet.add(new BarData("", dataSeriesA, Color.rgb(64, 175, 240)));
		BarDataSet.add(new BarData("", dataSeriesB, Color.parseColor("#5f999999")));
	}	

	/**
	 * For example, with max 1000 and a record number of "350", series 0 gets 350 and series 1 gets
	 * 650, so the bar fills to 1000. A number that is not numeric throws out of initView, since
	 * this loop is not inside a try block.
	 */
	public void chartDataSet(List<CallNumber> callNumbers, double max, double min,double step) {
		List<Double> dataSeriesA = new LinkedList<Double>();
		// 剩余部分，与数值堆叠到最大值
		List<Double> dataSeriesB = new LinkedList<Double>();
		for(int i = 0; i< callNumbers.size();i++){
			CallNumber callNumber = callNumbers.get(i);
			dataSeriesA.add(Double.parseDouble(callNumber.getNumber()));
			dataSeriesB.add(max - Double.parseDouble(callNumber.getNumber()));
		}
		BarDataSet.add(new BarData("", dataSeriesA, Color.rgb(64, 175, 240)));
		BarDataSet.add(new BarData("", dataSeriesB, Color.parseColor("#5f999999")));

	}
	/**
	 * Each category label is the first element of the record's address.
	 */
	public void chartLabels(List<CallNumber> callNumbers) {
		// Labels are added in record order, so label i matches value i in both series. Each record
		// needs at least one address element.
		for(int i = 0; i< callNumbers.size();i++){
			CallNumber callNumber = callNumbers.get(i);
			chartLabels.add(callNumber.getAddress().get(0));
		}
	}
	@Override
	public void render(Canvas canvas) {
		// Rendering errors are logged rather than thrown, so one bad draw does not break the view.
		try{
			chart.render(canvas);
		} catch (Exception e){
			Log.e(TAG, e.toString());
		}
	}
	
	@Override
	public List<XChart> bindChart() {
		// Returns the single chart so DemoView can work with it.
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed, and only a release triggers a bar lookup.
		super.onTouchEvent(event);
		
		if(event.getAction() == MotionEvent.ACTION_UP) {
			triggerClick(event.getX(),event.getY());	
		}

		return true;
	}
	private void triggerClick(float x,float y){		
		BarPosition record = chart.getPositionRecord(x,y);
		// No record means the touch missed every bar.
		if(null == record) return;
		// getDataID is the series index, and it is checked against the number of series before
		// use.
		if(record.getDataID()>=BarDataSet.size()) return;

		chart.showFocusRectF(record.getRectF());
		// The tapped bar is covered with a semi-transparent grey fill.
		chart.getFocusPaint().setStyle(Paint.Style.FILL);
		chart.getFocusPaint().setStrokeWidth(3);
		chart.getFocusPaint().setColor(Color.GRAY);
		chart.getFocusPaint().setAlpha(100);
		
		this.invalidate();

		// The toast's default text is replaced by this inflated view, which shows the tapped
		// record's details.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.barchart_item,null);
		TextView tv_source = (TextView)view.findViewById(R.id.tv_source);
		// getDataChildID is the bar's position within the series, used here as an index into the
		// static FragmentHighAreas.callNumbers, whose full address list is shown as a string.
		tv_source.setText(FragmentHighAreas.callNumbers.get(record.getDataChildID()).getAddress().toString());
		TextView tv_number = (TextView)view.findViewById(R.id.tv_number);
		// The number always comes from series 0, so tapping the grey remainder part still shows
		// the record's real count and not max minus it.
		tv_number.setText(String.valueOf(BarDataSet.get(0).getDataSet().get(record.getDataChildID())));

		Toast toast = Toast.makeText(getContext(),"Toast Here",Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.show();
		// Passes the tapped record's addr_id to the fragment instance held in
		// FragmentHighAreas.fragmentHighAreas.
		FragmentHighAreas.fragmentHighAreas.getAddrIdNumber(FragmentHighAreas.callNumbers.get(record.getDataChildID()).getAddr_id());
	}

}
