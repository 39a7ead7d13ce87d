/*
 * Builds JFreeChart bar, line and Gantt charts that compare simulation cases, with the first case
 * always serving as the baseline. Each chart type is built in two steps: a dataset method reads
 * one measure from every case's result, and a chart method styles a plot around that dataset. The
 * line-chart path passes its y-axis tick size through the static field, so its dataset method must
 * run before its chart method. Event pointers come from the case's event timings. They are drawn
 * only on the Gantt chart.
 */
package edu.cmu.casos.neartermanalysis.core.reportgenerator;

import edu.cmu.casos.neartermanalysis.core.ResultProcess;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;

import java.awt.Color;
import java.awt.Paint;
import java.util.Vector;

import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.CategoryPointerAnnotation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.renderer.category.StatisticalLineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.ui.TextAnchor;

public class SimulationImageReport {
	/**
	 * One fifth of the value range of the last line-chart dataset; it is written by the line
	 * createDataset and read by the line createChart.
	 */
	public static double tick;
//=============for Bar chart==============================================
	// type 0:knowledge diffusion, 1:binary task accuracy, 2:energy task, 3:belief, 4:task completion
	// compareMode 0:difference from the baseline, otherwise improvement rate (%) against the baseline
	public static JFreeChart createBarChart(
			SimulationCase[] scs, boolean[] selectedCases,int type, int timeperiod_count,double lastweight, int compareMode
			,boolean isShowItemValue,boolean isShowLegend,String orgTheme,boolean isInverseGridColor)
    {
        // Builds the baseline-relative bar values first, then styles the chart around them.
        CategoryDataset dataset = createDataset(
        		scs, type, timeperiod_count, lastweight,compareMode,selectedCases
                );
        return createChart(dataset
        		,type
        		,isShowLegend
        		,isShowItemValue
        		,orgTheme
        		,isInverseGridColor
        	    ,compareMode);

    }
	/**
	 * Scores case 0 as the baseline and adds one bar for each selected later case. A case's score
	 * is the weighted average that makeLastNAverage gives over its last timeperiod_count
	 * organization values.
	 */
	public static CategoryDataset createDataset(SimulationCase[] scs, int type, int timeperiod_count,double lastweight, int compareMode,boolean[] selectedCases)
    {
        final DefaultCategoryDataset dataset = 
            new DefaultCategoryDataset();


		//gap between each case and the baseline (first case)
    	double baseValue=0;
    	
		// A type outside 0 to 4 leaves the baseline at 0.
		if(type==0){
			baseValue=ResultProcess.makeLastNAverage(scs[0].result.knowledgeDiffusion.avgOrganization
					,timeperiod_count,lastweight);
		}else if(type==1){
			baseValue=ResultProcess.makeLastNAverage(scs[0].result.taskAccuracy.avgOrganization,timeperiod_count,lastweight);
		}else if(type==2){
			baseValue=ResultProcess.makeLastNAverage(scs[0].result.energyTask.avgOrganization,timeperiod_count,lastweight);
		}else if(type==3){
			baseValue=ResultProcess.makeLastNAverage(scs[0].result.belief.avgOrganization,timeperiod_count,lastweight);
		}else if(type==4){
			baseValue=ResultProcess.makeLastNAverage(scs[0].result.taskCompletion.avgOrganization,timeperiod_count,lastweight);
		}

		// Starting at 1 leaves the baseline itself off the chart, so its entry in selectedCases is
		// never read.
		for(int casei=1;casei<scs.length;casei++){
			
			if(selectedCases[casei]==false){
				continue;
			}
	    	double targetValue=0;
			if(type==0){
				targetValue=ResultProcess.makeLastNAverage(scs[casei].result.knowledgeDiffusion.avgOrganization,timeperiod_count,lastweight);
			}else if(type==1){
				targetValue=ResultProcess.makeLastNAverage(scs[casei].result.taskAccuracy.avgOrganization,timeperiod_count,lastweight);
			}else if(type==2){
				targetValue=ResultProcess.makeLastNAverage(scs[casei].result.energyTask.avgOrganization,timeperiod_count,lastweight);
			}else if(type==3){
				targetValue=ResultProcess.makeLastNAverage(scs[casei].result.belief.avgOrganization,timeperiod_count,lastweight);
			}else if(type==4){
				targetValue=ResultProcess.makeLastNAverage(scs[casei].result.taskCompletion.avgOrganization,timeperiod_count,lastweight);
			}

		if(compareMode==0){
			
	        // The case detail is both the row key and the column key, so each bar is its own
	        // series and gets its own colour. Example: a base of 0.5 and a target of 0.6 give 0.1.
	        dataset.addValue(targetValue-baseValue, scs[casei].caseDetail,scs[casei].caseDetail);
		}else{
	        // The same example gives (0.6-0.5)/0.5*100 = 20 percent.
	        dataset.addValue((targetValue-baseValue)/baseValue*100, scs[casei].caseDetail,scs[casei].caseDetail);
		}
		}
        return dataset; 
    }
	
    public static JFreeChart createChart(final CategoryDataset dataset
    		,int type
    		,boolean isShowLegend
    		,boolean isShowItemValue
    		,String orgTheme
    		,boolean isInverseGridColor
    		, int compareMode)
    {
    	String measureTitle="";
    	// Type 4 has no title here, so its axis label starts with an empty measure name.
    	if(type==0){
    		measureTitle="KnowledgeDiffusion";
		}else if(type==1){
			measureTitle="BinaryTaskAccuracy";
		}else if(type==2){
			measureTitle="EnergyTask";
		}else if(type==3){
			measureTitle="BeliefLevel";
		}
    
    	String yAxisTitle="";
        if(compareMode==0){
        	yAxisTitle= measureTitle+" distance between the cases and the baseline";
        }else{
        	yAxisTitle="Improvement rate of "+measureTitle+" (compare to baseline) (%)";
        }

    	
        // create the chart...
        final JFreeChart chart = ChartFactory.createBarChart(
        	"", // chart title
            "Isolation Instances", // domain axis label
            yAxisTitle, // range axis label
            dataset, // data
            PlotOrientation.VERTICAL, // orientation
            isShowLegend, // include legend
            true, // tooltips?
            false); // URLs?
     // set the background color for the chart...
        chart.setBackgroundPaint(Color.white);
       // get a reference to the plot for further customisation...
        final CategoryPlot plot = (CategoryPlot) chart.getPlot();


        BarRenderer r = new BarRenderer();
        r.setItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        Paint[] colors= ChartColor.createDefaultPaintArray();
        // The series paints are shifted by one, so series 0 gets the second default colour and the
        // first default colour is never used.
        for(int i=1;i<colors.length;i++){
        	r.setSeriesPaint(i-1, colors[i]);
		}
        // if no label for the items, just set isShowItemValue false.
		r.setItemLabelsVisible(isShowItemValue);
		ItemLabelPosition p =new ItemLabelPosition(
				ItemLabelAnchor.CENTER, TextAnchor.CENTER);
        plot.setRenderer(r);

		// Any theme name other than "White" gives the grey background.
		if(orgTheme.equals("White")){
            plot.setBackgroundPaint(Color.white);
		}else{
			plot.setBackgroundPaint(Color.lightGray);
		}
		// The grid colour normally matches the background, so the grid lines blend in. Inverting
		// it picks the contrasting colour, for example light grey lines on a white plot.
		if(isInverseGridColor){
			if(orgTheme.equals("White")){
                plot.setDomainGridlinePaint(Color.lightGray);
                plot.setRangeGridlinePaint(Color.lightGray);
			}else{
                plot.setDomainGridlinePaint(Color.white);
                plot.setRangeGridlinePaint(Color.white);
			}
		}else{
			if(orgTheme.equals("White")){
	            plot.setDomainGridlinePaint(Color.white);
	            plot.setRangeGridlinePaint(Color.white);
			}else{
	            plot.setDomainGridlinePaint(Color.lightGray);
	            plot.setRangeGridlinePaint(Color.lightGray);
			}	
		}
		
	return chart;
        
    }
//============for Line Chart======================================================================================
	// type 0:knowledge diffusion, 1:binary task accuracy, 2:energy task, 3:belief, 5:gantt chart, otherwise task completion
	// compareMode 0:difference from the baseline, otherwise raw values
	public static JFreeChart createLineChart(
			SimulationCase[] scs, boolean isCompareWithBaseline,boolean[] selectedCases,int type, int timeperiod_count,boolean isShowDeviation
			,String colName
			,boolean isShowLegend,String orgTheme,boolean isInverseGridColor
			,boolean isShowEvent,int knowledgeId)
    {
		// Fixes compareMode at 1, which draws raw values instead of differences from the baseline.
		return createLineChart(
				scs, isCompareWithBaseline,selectedCases,type, timeperiod_count,isShowDeviation
				,colName
				,isShowLegend,orgTheme,isInverseGridColor
				,1,isShowEvent,knowledgeId);
    }
	// type 0:knowledge diffusion, 1:binary task accuracy, 2:energy task, 3:belief, 5:gantt chart, otherwise task completion
	// compareMode 0:difference from the baseline, otherwise raw values
	public static JFreeChart createLineChart(
			SimulationCase[] scs, boolean isCompareWithBaseline,boolean[] selectedCases,int type, int timeperiod_count,boolean isShowDeviation
			,String colName
			,boolean isShowLegend,String orgTheme,boolean isInverseGridColor,int compareMode
			,boolean isShowEvent,int knowledgeId)
    {
		// Type 5 goes through the task-interval dataset and the Gantt chart instead of the
		// statistical line chart.
		if(type==5){
    		return createGanttChart(
    				createIntervalDataset(scs,isCompareWithBaseline,selectedCases,type,timeperiod_count,isShowDeviation, compareMode,knowledgeId)
    				,scs,selectedCases,type,timeperiod_count
    				,colName
    				,isShowLegend,orgTheme,isInverseGridColor
    				,compareMode
    				,isShowEvent,knowledgeId);
		}
		
        DefaultStatisticalCategoryDataset dataset = createDataset(
        		scs, isCompareWithBaseline,selectedCases,type, timeperiod_count,isShowDeviation
                , compareMode,knowledgeId);
        return createChart(dataset,scs
        		,selectedCases,type,timeperiod_count
        		,colName
        		,isShowLegend,orgTheme,isInverseGridColor
        	    ,compareMode
        	    ,isShowEvent,knowledgeId);
    }

    /**
     * Turns each event of one case into a pointer annotation placed at the event's time step. For
     * types 0 and 3, a knowledgeId of -1 selects the organization average, and any other value
     * selects that knowledge item's row; all other types always use the organization average.
     */
    public static Vector<CategoryPointerAnnotation> getAnnotationBasedEvent(
    		SimulationCase sc
    		, boolean[] selectedCases
    		,int type, int timeperiod_count,int compareMode
    		,SimulationCase baseline,int knowledgeId
    		)
    {
    	double[] values1D=null;
    	double[] baseValue1D=null;
    	if(type==0){
    		if(knowledgeId==-1){
    		values1D=sc.result.knowledgeDiffusion.avgOrganization;
    		baseValue1D=baseline.result.knowledgeDiffusion.avgOrganization;
    		}else{
        		values1D=sc.result.knowledgeDiffusion.avgKnowledge[knowledgeId];
        		baseValue1D=baseline.result.knowledgeDiffusion.avgKnowledge[knowledgeId];
    		}
		}else if(type==1){
			values1D=sc.result.taskAccuracy.avgOrganization;
    		baseValue1D=baseline.result.taskAccuracy.avgOrganization;
		}else if(type==3){
    		if(knowledgeId==-1){
			values1D=sc.result.belief.avgOrganization;
    		baseValue1D=baseline.result.belief.avgOrganization;
    		}else{
        		values1D=sc.result.belief.avgKnowledge[knowledgeId];
        		baseValue1D=baseline.result.belief.avgKnowledge[knowledgeId];
    		}
		}else if(type==2){
			values1D=sc.result.energyTask.avgOrganization;
    		baseValue1D=baseline.result.energyTask.avgOrganization;
		}else {
			values1D=sc.result.taskCompletion.avgOrganization;
    		baseValue1D=baseline.result.taskCompletion.avgOrganization;
		}
    	
    	// Only the case series is smoothed. In compareMode 0, the baseline values are subtracted
    	// unsmoothed.
    	values1D=ResultProcess.makeMovingAverage(values1D,timeperiod_count);
   	
    	Vector<CategoryPointerAnnotation> annotationPointer=new Vector<CategoryPointerAnnotation>();

        for(int eventi=0;eventi<sc.event.length;eventi++){
    		double yValue=-1.0;

        	// The event timing is used both as the array index and as the category key, so it must
        	// be a valid time step in both series.
        	int domainValue=sc.event.timing[eventi];
        	String rowKey=sc.event.timing[eventi]+"";
        	String eventTitle=Event.eventName[sc.event.eventType[eventi]]+" "+sc.event.nodeTitle[eventi];
        	// Mode 0 points at the gap from the baseline at the event's time step, and any other
        	// mode points at the case's own value there.
        	if(compareMode==0){
        		yValue=values1D[domainValue]-baseValue1D[domainValue];
        	}else{
        		yValue=values1D[domainValue];
        	}
        	// pointer angle: 3pi/4 upward-left
        	double rotateDegree=-1*(Math.PI*3/4);
            CategoryPointerAnnotation annot =
            	new CategoryPointerAnnotation(
                     eventTitle, rowKey, yValue, rotateDegree);
            annotationPointer.add(annot);
        }
        return annotationPointer;
    }
    
	/**
	 * Builds one statistical line per case, with time steps as string column keys. It also records
	 * the minimum and maximum plotted values so that the tick field can be set.
	 */
	public static DefaultStatisticalCategoryDataset createDataset(
			SimulationCase[] scs, boolean isCompareWithBaseline,boolean[] selectedCases,int type, int timeperiod_count,boolean isShowDeviation, int compareMode,int knowledgeId)
    {
        final DefaultStatisticalCategoryDataset dataset = 
            new DefaultStatisticalCategoryDataset();
        // These starting bounds are replaced by the first added value, because every added value
        // also updates them.
        double minValue=99999999;
        double maxValue=-99999999;
        
    	double[] baseValue=null;
		for(int casei=0;casei<scs.length;casei++){
			
        	double[] values=null;
        	double[] sdValue=null;
	    	
    			if(type==0){
    	    		if(knowledgeId==-1){
    	    		values=scs[casei].result.knowledgeDiffusion.avgOrganization;
    	    		sdValue=scs[casei].result.knowledgeDiffusion.stdOrganization;
    	    		}else{
    	        		values=scs[casei].result.knowledgeDiffusion.avgKnowledge[knowledgeId];
    	        		sdValue=scs[casei].result.knowledgeDiffusion.stdKnowledge[knowledgeId];
    	    		}
    			}else if(type==1){
    				values=scs[casei].result.taskAccuracy.avgOrganization;
    				sdValue=scs[casei].result.taskAccuracy.stdOrganization;
    			}else if(type==3){
    	    		if(knowledgeId==-1){
    				values=scs[casei].result.belief.avgOrganization;
    				sdValue=scs[casei].result.belief.stdOrganization;
    	    		}else{
    	    			values=scs[casei].result.belief.avgKnowledge[knowledgeId];
    	    			sdValue=scs[casei].result.belief.stdKnowledge[knowledgeId];
    	    		}
    			}else if(type==2){
    				values=scs[casei].result.energyTask.avgOrganization;
    				sdValue=scs[casei].result.energyTask.stdOrganization;
    			}else{
    				values=scs[casei].result.taskCompletion.avgOrganization;
    				sdValue=scs[casei].result.taskCompletion.stdOrganization;
    			}
        	// The moving average uses a window of timeperiod_count steps before any comparison is
        	// made.
        	values=ResultProcess.makeMovingAverage(values,timeperiod_count);

			// the first case is the baseline
			if(casei==0 && compareMode==0){
				// The baseline is captured before the selection check, so case 0 serves as the
				// reference even when it is not itself drawn.
				baseValue=values;
			}
			// Selection is applied only when isCompareWithBaseline is false. Otherwise every case
			// is plotted.
			if(!isCompareWithBaseline && !selectedCases[casei]){
				continue;
			}

			// difference from the baseline, or the raw values
	        for(int timeIndex=0;timeIndex<scs[casei].result.length;timeIndex++){
    			// Without deviation, the standard deviation is recorded as 0, so no error bars
    			// appear.
    			if(compareMode==0){
					if(isShowDeviation){
				        dataset.add(
			            		values[timeIndex]-baseValue[timeIndex],
			            		sdValue[timeIndex],
			            		scs[casei].caseDetail , timeIndex+"");
					}else{
				        dataset.add(
			            		values[timeIndex]-baseValue[timeIndex],
			            		0, 
			            		scs[casei].caseDetail , timeIndex+"");
					}
					// The bounds track the plotted values, which are the differences in mode 0.
					if(minValue>values[timeIndex]-baseValue[timeIndex]){
						minValue=values[timeIndex]-baseValue[timeIndex];
					}
					if(maxValue<values[timeIndex]-baseValue[timeIndex]){
						maxValue=values[timeIndex]-baseValue[timeIndex];
					}
    			}else{
					if(isShowDeviation){
				        dataset.add(values[timeIndex],sdValue[timeIndex]
				        		,scs[casei].caseDetail , timeIndex+"");
					}else{
				        dataset.add(values[timeIndex],0
				        		,scs[casei].caseDetail , timeIndex+"");
					}
					if(minValue>values[timeIndex]){
						minValue=values[timeIndex];
					}
					if(maxValue<values[timeIndex]){
						maxValue=values[timeIndex];
					}
             }
       }
		}
        // For example, a minimum of 0.2 and a maximum of 1.2 give a tick of 0.2, which is about
        // five labelled intervals.
        tick = (maxValue-minValue);
        tick=tick/(5.0);
        return dataset; 
    }
	
    /**
     * Styles the line chart. The y-axis title is the column text alone when compareMode is 1, and
     * is marked as a deviation from the baseline for every other mode.
     */
    public static JFreeChart createChart(final DefaultStatisticalCategoryDataset dataset
    		,SimulationCase[] scs,boolean[] selectedCases,int type,int timeperiod_count
    		,String colValueText
    		,boolean isShowLegend,String orgTheme,boolean isInverseGridColor,int compareMode
    	    ,boolean isShowEvent,int knowledgeId)
    {
    	String yTitle="";
    	if(compareMode==1){
    		yTitle=colValueText;
    	}else{
    		yTitle="Deviation from baseline of "+colValueText;
    	}
       	

    	
        // create the chart...
        final JFreeChart chart = ChartFactory.createLineChart(
        	"", // chart title
            "TimeUnit", // domain axis label
            yTitle, // range axis label
            dataset, // data
            PlotOrientation.VERTICAL, // orientation
            isShowLegend, // include legend
            true, // tooltips?
            false); // URLs?
     // set the background color for the chart...
        chart.setBackgroundPaint(Color.white);
       // get a reference to the plot for further customisation...
        final CategoryPlot plot = (CategoryPlot) chart.getPlot();

        // Zero margins let the first and last time steps sit on the plot edges.
        final CategoryAxis domainAxis = plot.getDomainAxis();
        domainAxis.setUpperMargin(0); 
        domainAxis.setLowerMargin(0); 
        // The only standard tick unit is the tick computed by the last createDataset call, so the
        // range axis steps in that size.
        TickUnits units = new TickUnits();
        units.add(new NumberTickUnit(tick));
        
        NumberAxis na=(NumberAxis)plot.getRangeAxis();
        na.setStandardTickUnits(units);

        
       StatisticalLineAndShapeRenderer renderer = 
       	new StatisticalLineAndShapeRenderer(true, false);
       
       int start=0;
       if(compareMode==1){
       	start=0;
       }else{
       	start=0;
       }
        // Series k gets the k-th default paint, counting from start, which is 0 in both branches.
        Paint[] colors= ChartColor.createDefaultPaintArray();
        
        for(int colori=start,e=0;colori<colors.length;colori++,e++){
        	renderer.setSeriesPaint(e, colors[colori]);
		}
        plot.setRenderer(renderer);
        // The annotations are built for each selected case but never added to the plot.
        if(isShowEvent){
        	// event pointers are built but not added to the line chart
        	int size=0;
            for(int casei=start;casei<scs.length;casei++){
            	if(selectedCases[casei]==false){
            		continue;
            	}
 
            	Vector<CategoryPointerAnnotation> emphasisBlock=getAnnotationBasedEvent(scs[casei],selectedCases,type,timeperiod_count,compareMode,scs[0],knowledgeId);
                
            		for(int a=0;a<emphasisBlock.size();a++){
            		}
            		size++;
            	
            }
        }

   	if(orgTheme.equals("White")){
        plot.setBackgroundPaint(Color.white);
		}else{
			plot.setBackgroundPaint(Color.lightGray);
		}
		
		if(isInverseGridColor){
			if(orgTheme.equals("White")){
                plot.setDomainGridlinePaint(Color.lightGray);
                plot.setRangeGridlinePaint(Color.lightGray);
			}else{
                plot.setDomainGridlinePaint(Color.white);
                plot.setRangeGridlinePaint(Color.white);
			}
		}else{
			if(orgTheme.equals("White")){
	            plot.setDomainGridlinePaint(Color.white);
	            plot.setRangeGridlinePaint(Color.white);
			}else{
	            plot.setDomainGridlinePaint(Color.lightGray);
	            plot.setRangeGridlinePaint(Color.lightGray);
			}	
		}
		
		
       return chart;
        
    }



	/**
	 * Draws tasks as bars over time steps. It colours the series and then, if asked, adds the
	 * event pointers for each selected case. The range axis is fixed from 0 to one past the first
	 * case's timeperiod_count.
	 */
	public static JFreeChart createGanttChart(IntervalCategoryDataset ds
    		,SimulationCase[] scs,boolean[] selectedCases,int type
    		, int timeperiod_count
    		,String colName
    		,boolean isShowLegend,String orgTheme,boolean isInverseGridColor, int compareMode
    		,boolean isShowEvent,int knowledgeId)
    {
        JFreeChart chart = ChartFactory.createGanttChart(
            "", // chart title
            "Tasks", // domain axis label
            "Time-Step", // range axis label
            ds, // data
            isShowLegend, // include legend
            true, // tooltips
            false // urls
        );
        chart.setBackgroundPaint(Color.white);
       // get a reference to the plot for further customisation...
        final CategoryPlot plot = (CategoryPlot) chart.getPlot();
        // Task Label width ratio
        plot.getDomainAxis().setMaximumCategoryLabelWidthRatio(10.0f);
        


        // The renderer created by the factory is reused, so it can be cast to GanttRenderer.
        GanttRenderer renderer = (GanttRenderer) plot.getRenderer();
        // Gantt chart turn off outline bar
        renderer.setDrawBarOutline(false); 
        
        Paint[] colors= ChartColor.createDefaultPaintArray();
        // Series are coloured before the event pointers, which take the colour of their series.
        for(int colori=0;colori<colors.length;colori++){
        	// Series k gets default paint k; this differs from the bar chart, which skips the
        	// first paint.
        	renderer.setSeriesPaint(colori, colors[colori]);
		}

        // showing event pointer
        
       int size=0;

       int start=0;
        if(isShowEvent){
            // Case 0 is included here, so the baseline's own events are drawn when it is selected.
            for(int casei=start;casei<scs.length;casei++){
            	if(selectedCases[casei]==false){
            		continue;
            	}
            		Vector<CategoryPointerAnnotation> emphasisBlock=getAnnotationBasedEvent(scs[casei],selectedCases,type,timeperiod_count,compareMode,scs[0],knowledgeId);
            		for(int a=0;a<emphasisBlock.size();a++){
            			// The size counter counts only selected cases, so the n-th selected case's
            			// pointers take series n's paint, and the pointers are coloured by
            			// selection order rather than by case index.
            			emphasisBlock.elementAt(a).setPaint(renderer.getItemPaint(size, 0));
                		plot.addAnnotation(emphasisBlock.elementAt(a));
            		}
                size++;
            	
            }
        }
        // range axis from time step 0 to the last time step
		((CategoryPlot)chart.getPlot()).getRangeAxis().setRange(
				0, scs[0].setting.timeperiod_count+1);


		if(orgTheme.equals("White")){
            plot.setBackgroundPaint(Color.white);
		}else{
			plot.setBackgroundPaint(Color.lightGray);
		}
		if(isInverseGridColor){
			if(orgTheme.equals("White")){
                plot.setDomainGridlinePaint(Color.lightGray);
                plot.setRangeGridlinePaint(Color.lightGray);
			}else{
                plot.setDomainGridlinePaint(Color.white);
                plot.setRangeGridlinePaint(Color.white);
			}
		}else{
			if(orgTheme.equals("White")){
	            plot.setDomainGridlinePaint(Color.white);
	            plot.setRangeGridlinePaint(Color.white);
			}else{
	            plot.setDomainGridlinePaint(Color.lightGray);
	            plot.setRangeGridlinePaint(Color.lightGray);
			}	
		}
		
		
       return chart;
        
    }




    /**
     * Makes one task series per case, keyed by caseID, with one dated interval for each Gantt
     * task. It rewrites the case's stored start and end times in place.
     */
    public static IntervalCategoryDataset createIntervalDataset(
    		SimulationCase[] scs, boolean isCompareWithBaseline,boolean[] selectedCases,int type, int timeperiod_count,boolean isShowDeviation, int compareMode,int knowledgeId) {
    	
    	TaskSeriesCollection  collection = new TaskSeriesCollection ();

       
        for(int casei=0;casei<scs.length;casei++){
			// All cases are included when comparing with the baseline. Otherwise only the selected
			// ones are.
			if(isCompareWithBaseline==false){

				if(selectedCases[casei]==false){continue;}
			}
            final TaskSeries series = new TaskSeries(scs[casei].caseID);
            // Tasks are added in the order given by idxAscending, which holds task indices.
            for(int taski=0;taski<scs[casei].result.gantt.tasks.size();taski++){
            	int id=scs[casei].result.gantt.idxAscending[taski];
            	// swap start and end if they are reversed
            	if(scs[casei].result.gantt.startTime[id]>scs[casei].result.gantt.endTime[id]){
            		// The reversed times are written back into the result, so the swap is kept for
            		// later calls: a start of 5 and an end of 3 become 3 and 5.
            		double temp=scs[casei].result.gantt.startTime[id];
            		scs[casei].result.gantt.startTime[id]=scs[casei].result.gantt.endTime[id];
            		scs[casei].result.gantt.endTime[id]=temp;
            	}
            	// if start=end, plus one step
            	if(scs[casei].result.gantt.startTime[id]==scs[casei].result.gantt.endTime[id]){
                	// A zero-length task is widened to one step, so 4 to 4 becomes 4 to 5 and
                	// stays visible. A second call leaves it unchanged, because the end is then
                	// already greater than the start.
                	scs[casei].result.gantt.endTime[id]=scs[casei].result.gantt.endTime[id]+1;
            		
            	}
        		// The fractional times are truncated to long values to serve as the interval
        		// bounds.
        		series.add(new Task(scs[casei].result.gantt.tasks.get(id).getId(),
                		new SimpleTimePeriod((long)scs[casei].result.gantt.startTime[id]
                				,(long)scs[casei].result.gantt.endTime[id])));
            }
            collection.add(series);
        }

        return collection;

    }

    
}
