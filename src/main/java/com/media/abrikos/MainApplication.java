/*
 * Sets up the application process. After the base class starts, it initializes the Branch and VK
 * SDKs, and it supplies the crash-report project name, toast text and analytics tracker config
 * through overrides. Its static analyticsUserEvent helpers send each user event both to the base
 * class's analytics and to Appsee, with the label and optional value placed in an event map.
 */
package com.media.abrikos;

import com.appsee.Appsee;
import com.calvotor.common_lib.CommonApplication;
import com.vk.sdk.VKSdk;

import io.branch.referral.Branch;

import java.util.HashMap;
import java.util.Map;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA sends crash reports to the form URI after the user confirms in a dialog. Only the listed
 * fields are included.
 */
@ReportsCrashes(formUri = "http://crash-reports.example/android/report",
		mode = ReportingInteractionMode.DIALOG,
		resDialogText = R.string.acra_crash_dialog_text,
		customReportContent = { ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
								ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
								ReportField.CUSTOM_DATA, ReportField.STACK_TRACE,
								ReportField.TOTAL_MEM_SIZE, ReportField.AVAILABLE_MEM_SIZE,
								ReportField.DISPLAY, ReportField.USER_APP_START_DATE,
								ReportField.USER_CRASH_DATE, ReportField.THREAD_DETAILS } )


public class MainApplication extends CommonApplication
{

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Branch object initialization
		Branch.getAutoInstance(this);

		// VK.com
		VKSdk.initialize(this);
	}

	@Override
	protected String getAcraProjectName()
	{
		return "abrikos_android";
	}

	@Override
	protected int getAcraResToastText() { return R.string.acra_toast_text; }

	@Override
	protected int getGlobalTrackerXml()
	{
		return R.xml.global_tracker;
	}

	public static void analyticsUserEvent(String action, String label)
	{
		CommonApplication.analyticsUserEvent(action, label);
		
		Map<String, Object> bundle = new HashMap<String, Object>();
		bundle.put("label", label);
		
		Appsee.addEvent(action, bundle);
	}

	// value must not be null, since Long.toString unboxes it; Appsee receives it as a decimal
	// string.
	public static void analyticsUserEvent(String action, String label, Long value)
	{
		CommonApplication.analyticsUserEvent(action, label, value);
		
		Map<String, Object> bundle = new HashMap<String, Object>();
		bundle.put("label", label);
		bundle.put("value", Long.toString(value));
		
		Appsee.addEvent(action, bundle);
	}


}
