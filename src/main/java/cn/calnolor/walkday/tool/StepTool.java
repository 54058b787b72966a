/*
 * Turns raw step counts into the app's daily figures and rewards, and passes live step-sensor
 * readings to one listener. setStepNumber loads the saved JBBean for the stored phone key and
 * converts the device's cumulative counter into today_step, using last_system_step and the day gap
 * from TimeTool2, then saves it. setStepMoney fills up to six reward slots from a step count and
 * totals their money. setStepTime, setStepEnergy and setStepDistance apply a small random divisor
 * or factor, so equal input can give slightly different output. registerStepSensor wires sensor
 * events to the static OnListener, which must be set first.
 */
package cn.calnolor.walkday.tool;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.calnolor.walkday.app.MyApp;
import cn.calnolor.walkday.bean.JBBean;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StepTool
{

	/**
	 * Static, so one listener serves every StepTool and the latest setOnListener wins;
	 * onSensorChanged calls it with no null check.
	 */
	public static OnListener mListener;
	/** The sensor listener registered last; the next registerStepSensor takes it off first. */
	private static StepSensorListener mSensorListener;
	private int mStepDetector = 0;
	private int mStepCounter = 0;

	public void setOnListener(OnListener listener)
	{
		mListener = listener;
	}

	/**
	 * Returns today's step total and saves it together with systemStep as last_system_step, so the
	 * next call can take a difference.
	 */
	public int setStepNumber(int systemStep)
	{
		SPUtils.Companion companion = SPUtils.Companion;
		String phone = companion.getData("phone", "123", MyApp.Companion.getInstance().getPackageName());
		int days = new TimeTool2().getTime();

		JBBean jb = ListDataStep.getBean(phone);
		jb.setLast_time(System.currentTimeMillis());

		companion.logE("---" + System.currentTimeMillis(), "1234567");

		// With days at 10000 or below, the saved today_step is rebuilt from scratch.
		if (days > 0)
		{
			// A very large gap takes no difference: today_step is estimated from systemStep and
			// the hour, e.g. 3000 at 09h gives 1500, 3000 at 15h gives 3000, and 5000 or more
			// after noon, or 10000 or more at any hour, gives 6000.
			if (days > 10000)
			{
				TimeTool timeTool = new TimeTool();
				String format = timeTool.timestampToTime(String.valueOf(System.currentTimeMillis()), "HH");
				int hh = Integer.valueOf(format);
				if (systemStep < 500)
				{
					jb.setToday_step(systemStep);
				}
				else if (systemStep < 5000 && hh < 12)
				{
					jb.setToday_step(systemStep / 2);
				}
				else if (systemStep < 5000)
				{
					jb.setToday_step(systemStep);
				}
				else if (systemStep < 10000 && hh < 12)
				{
					jb.setToday_step(systemStep / 2);
				}
				else
				{
					jb.setToday_step(6000);
				}
				jb.setLast_system_step(systemStep);
			}
			else
			{
				int lastSetp = jb.getLast_system_step();
				int setp;
				// After a reset the whole new count is taken as the delta, then divided by days.
				if (lastSetp > systemStep)
				{
					setp = (systemStep) / days;
				}
				else
				{
					// Steps since the last reading are spread over the gap, e.g. last 8000, now
					// 12000 and days 2 give 2000; integer division drops the remainder.
					setp = (systemStep - lastSetp) / days;
				}
				jb.setToday_step(setp);
				jb.setLast_system_step(systemStep);
			}
		}
		else
		{
			int lastSetp = jb.getLast_system_step();
			// With no day gap the total accumulates. A lower counter than last time means a
			// restart: under 500 it is added on, otherwise the larger of saved total and new count
			// is kept.
			if (lastSetp > systemStep)
			{
				int step = jb.getToday_step();
				if (systemStep < 500)
				{
					jb.setToday_step(step + systemStep);
				}
				else
				{
					jb.setToday_step(Math.max(step, systemStep));
				}
			}
			else
			{
				int today_step = jb.getToday_step();
				// Adds the increase, e.g. today 1200, last 5000, now 5300 gives 1500.
				jb.setToday_step(today_step + (systemStep - lastSetp));
			}
			jb.setLast_system_step(systemStep);
		}

		ListDataStep.setBean(jb);
		return jb.getToday_step();
	}

	/**
	 * Under 10 gives 0, under 100 gives 1, otherwise steps over a random 90 to 94, so 9000 gives
	 * 95 to 100.
	 */
	public int setStepTime(int Setp)
	{
		if(Setp < 10){
			return 0;
		}else if(Setp < 100){
			return 1;
		}
		Random rd = new Random();
		int i = rd.nextInt(5);
		return Setp / (90 + i);
	}

	/**
	 * Steps over 20 or 21 at random, so 4200 gives 210 or 200.
	 */
	public int setStepEnergy(int Setp)
	{
		Random rd = new Random();
		int i = rd.nextInt(2);
	
		return Setp / (20 + i);
	}

	/**
	 * Sets display fields in place: sta is randomly 1 or -1, top rises 80 every two ids (0–1 give
	 * 0, 4–5 give 160), and left is a random offset in a per-id range; other ids keep their left.
	 */
	private JBBean.DataBean setJbXY(JBBean.DataBean data)
	{
		Random rd = new Random();
		int sta1 = rd.nextInt(2);
		if (sta1 == 0)
		{
			data.setSta(1);
		}
		else
		{
			data.setSta(-1);
		}

		data.setTop(data.getId() / 2 * 80);
		if (data.getId() == 0)
		{
			// 20 - 60
			data.setLeft(20 + rd.nextInt(40));
		}
		else if (data.getId() == 1)
		{
			// 270 - 290 - 280
			data.setLeft(270 + rd.nextInt(20));
		}
		else if (data.getId() == 2)
		{
			// 20 - 50 - 35
			data.setLeft(20 + rd.nextInt(30));
		}
		else if (data.getId() == 3)
		{
			// 220 - 250 - 235
			data.setLeft(220 + rd.nextInt(30));
		}
		else if (data.getId() == 4)
		{
			// 30 - 70 - 50
			data.setLeft(30 + rd.nextInt(40));
		}
		else if (data.getId() == 5)
		{
			// 220 - 230 - 225
			data.setLeft(220 + rd.nextInt(10));
		}

		return data;
	}

	/**
	 * Thresholds 80 to 4000 fill slots 0–5 and thresholds from 6000 reuse slots 0–3 with larger
	 * amounts. The blocks must stay ascending, since List.add(index) needs earlier slots to exist
	 * and lower thresholds always run first.
	 */
	public JBBean setStepMoney(int Setp, JBBean jb)
	{
		List<JBBean.DataBean> data = jb.getData() != null ? jb.getData() : new ArrayList<>();
		if (Setp > 80)
		{
			JBBean.DataBean data_1 = new JBBean.DataBean();
			if (data != null && data.size() > 0)
			{
				data_1 = data.get(0);
				// In the first four tiers money is only set while reduce_money is 0; from 2600 up
				// it is set whenever reduce_money differs from the tier amount.
				if (data_1.getReduce_money() == 0)
				{
					data_1.setMoney(38);
				}
			}
			else
			{
				data_1.setId(0);
				data_1.setMoney(38);
				data.add(0, setJbXY(data_1));
			}

		}
		if (Setp > 300)
		{
			JBBean.DataBean data_1 = new JBBean.DataBean();
			if (data != null && data.size() > 1)
			{
				data_1 = data.get(1);
				if (data_1.getReduce_money() == 0)
				{
					data_1.setMoney(58);
				}
			}
			else
			{
				data_1.setId(1);
				data_1.setMoney(58);
				data.add(1, setJbXY(data_1));
			}

		}
		if (Setp > 600)
		{
			JBBean.DataBean data_1 = new JBBean.DataBean();
			if (data != null && data.size() > 2)
			{
				data_1 = data.get(2);
				if (data_1.getReduce_money() == 0)
				{
					data_1.setMoney(88);
				}
			}
			else
			{
				data_1.setId(2);
				data_1.setMoney(88);
				data.add(2, setJbXY(data_1));
			}

		}
		if (Setp > 1200)
		{
			JBBean.DataBean data_1 = new JBBean.DataBean();
			if (data != null && data.size() > 3)
			{
				data_1 = data.get(3);
				if (data_1.getReduce_money() == 0)
				{
					data_1.setMoney(188);
				}
			}
			else
			{
				data_1.setId(3);
				data_1.setMoney(188);
				data.add(3, setJbXY(data_1));
			}

		}
		if (Setp > 2600)
		{
			JBBean.DataBean data_1 = new JBBean.DataBean();
			if (data != null && data.size() > 4)
			{
				data_1 = data.get(4);
				if (data_1.getReduce_money() != 288)
				{
					data_1.setMoney(288);
				}
			}
			else
			{
				data_1.setId(4);
				data_1.setMoney(288);
				data.add(4, setJbXY(data_1));
			}

		}
		if (Setp > 4000)
		{
			JBBean.DataBean data_1 = new JBBean.DataBean();
			if (data != null && data.size() > 5)
			{
				data_1 = data.get(5);
				if (data_1.getReduce_money() != 388)
				{
					data_1.setMoney(388);
				}
			}
			else
			{
				data_1.setId(5);
				data_1.setMoney(388);
				data.add(5, setJbXY(data_1));
			}

		}
		if (Setp > 6000)
		{
			JBBean.DataBean data_1 = new JBBean.DataBean();
			if (data != null && data.size() > 0)
			{
				data_1 = data.get(0);
				if (data_1.getReduce_money() != 488)
				{
					data_1.setMoney(488);
				}
			}
			else
			{
				data_1.setId(0);
				data_1.setMoney(488);
				data.add(0, setJbXY(data_1));
			}

		}
		if (Setp > 8000)
		{
			JBBean.DataBean data_1 = new JBBean.DataBean();
			if (data != null && data.size() > 1)
			{
				data_1 = data.get(1);
				if (data_1.getReduce_money() != 588)
				{
					data_1.setMoney(588);
				}
			}
			else
			{
				data_1.setId(1);
				data_1.setMoney(588);
				data.add(1, setJbXY(data_1));
			}

		}
		if (Setp > 10000)
		{
			JBBean.DataBean data_1 = new JBBean.DataBean();
			if (data != null && data.size() > 2)
			{
				data_1 = data.get(2);
				if (data_1.getReduce_money() != 688)
				{
					data_1.setMoney(688);
				}
			}
			else
			{
				data_1.setId(2);
				data_1.setMoney(688);
				data.add(2, setJbXY(data_1));
			}

		}
		if (Setp > 20000)
		{
			JBBean.DataBean data_1 = new JBBean.DataBean();
			if (data != null && data.size() > 3)
			{
				data_1 = data.get(3);
				if (data_1.getReduce_money() != 888)
				{
					data_1.setMoney(888);
				}
			}
			else
			{
				data_1.setId(3);
				data_1.setMoney(888);
				data.add(3, setJbXY(data_1));
			}

		}
		
		jb.setData(data);

		//重新给每日获利金额赋值
		jb.setToday_display_money(0);
		// The total is rebuilt from every slot, e.g. 700 steps on an empty list make slots of 38,
		// 58 and 88, totalling 184.
		if(data!=null){
		   for(JBBean.DataBean data_b : data){
			   jb.setToday_display_money(jb.getToday_display_money() + data_b.getMoney());
		   }
		}
		
		
		
		//保存数据
		ListDataStep.setBean(jb);

		return jb;
	}

	public String setStepDistance(int Setp)
	{

		Random rd = new Random();
		int i = rd.nextInt(2);
		
		// Steps times 66 or 67 over 100000, so 10000 steps give 6.6 or 6.7.
		double very = 66+i;
		double stride  = (double)Setp*very;
		
		double b = stride  / 100000;
	

		// Above 9 the fraction is cut, so 13.2 returns "13"; otherwise up to two decimals in the
		// default locale's format.
		if (b > 9)
		{
			int sr_b = (int)b;
			return String.valueOf(sr_b);
		}

		NumberFormat nf=NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		String S=nf.format(b);
		
		return S;
	}
	/**
	 * Both sensors report to one listener, which replaces the one registered before. A missing
	 * sensor makes getDefaultSensor return null.
	 */
	public void registerStepSensor(Activity activity)
	{
		//获取传感器管理器的实例
		SensorManager sensorManager = (SensorManager)activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		// The listener is static, so one registered from another Activity is removed too.
		if (mSensorListener != null) sensorManager.unregisterListener(mSensorListener);
		//建立传感器事件监听器
		StepSensorListener lsn=mSensorListener=new StepSensorListener();
		//注册事件监听器
		sensorManager.registerListener(lsn, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(lsn, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL);
	}
	/**
	 * Inner class, so its counts belong to the registering StepTool; the listener hears both
	 * latest values after either sensor fires.
	 */
	public class StepSensorListener implements SensorEventListener{
		@Override
		public void onSensorChanged(SensorEvent event){
			//判断类型
			if(event.sensor.getType()==Sensor.TYPE_STEP_DETECTOR){
				if(event.values[0]==1){
					mStepDetector ++;
				}
			}else if(event.sensor.getType()==Sensor.TYPE_STEP_COUNTER){

				// The counter reports a total since the last reboot, so it replaces rather than
				// adds.
				mStepCounter  = (int)event.values[0];
				SPUtils.Companion companion = SPUtils.Companion;
				companion.logE("================"+mStepCounter,"123456");
			}
			//输出行走步数
			
			mListener.onStepChanged(mStepDetector,mStepCounter);
			
		}
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
	
	
	public interface OnListener{
		public void onStepChanged(int detectorSteps,int counterSteps);
	}
}
