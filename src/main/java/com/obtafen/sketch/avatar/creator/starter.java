/*
 * Runs as the app's starter service. The first onCreate in the process builds the shared
 * processBA, runs main's process globals and raises service_create, and _service_create is the
 * matching handler that starts the ResumableSub_Service_Create state machine. That machine sets up
 * the localizer, file provider, analytics and consent manager, and queues a topic subscription in
 * firebasemessaging. It then waits for the consent info update, logs the result, polls every 100
 * ms until main is no longer paused, and then queues main's ConsentStateAvailable. Start requests,
 * from Android or from the nested receiver, reach handleStart, which raises service_start.
 */
package com.obtafen.sketch.avatar.creator;

import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;

public class starter extends android.app.Service {
	/**
	 * Relays any broadcast to the starter service: the received intent, when present, is attached
	 * as the extra "b4a_internal_intent", and StarterHelper starts the service from the receiver's
	 * context.
	 */
	public static class starter_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BA.LogInfo("** Receiver (starter) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, starter.class);
			// A null intent still starts the service, just without the extra.
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver
					(context, in, true, BA.class);
		}

	}
    /**
     * Reassigned on each onCreate, so it points at the latest instance of the service.
     */
    static starter mostCurrent;
	/**
	 * Created once per process in the first onCreate and kept when the service is created again.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    /**
     * Service_Create as a state machine: each resume call runs cases until WaitFor or Sleep hands
     * control away and returns, and the next resume continues from the stored state. Path: 0, then
     * after the consent event 9, 1, 3 only on failure, 4, 5, looping 5, 7, 10, 5 while main is
     * paused, then 8 and -1.
     */
    public static class ResumableSub_Service_Create extends BA.ResumableSub {
        public ResumableSub_Service_Create(com.obtafen.sketch.avatar.creator.starter parent) {
            this.parent = parent;
        }
        com.obtafen.sketch.avatar.creator.starter parent;
        /**
         * Holds the boolean delivered with consent_infoupdated; only state 1 reads it.
         */
        boolean _success = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                switch (state) {
                    // Finished: breaking out of the switch reaches the return below and ends the
                    // sub.
                    case -1:
                        break;

                    case 0:
                        this.state = 1;
                        _localizer._initialize(processBA, Common.File.getDirAssets(), "strings.db");
                        _fileprovider._initialize(processBA);
                        _analytics.Initialize();
                        Common.CallSubDelayed(processBA, firebasemessaging.getObject(), "SubscribeToTopics");
                        _consent.Initialize(processBA, "consent");
                        _consent.RequestInfoUpdate(Common.ArrayToList(new Object[]{"pub-0000000000000000"}));
                        // execution continues in state 9 once consent_infoupdated is raised
                        Common.WaitFor("consent_infoupdated", processBA, this, null);
                        // The break that follows leaves resume, so nothing more runs until the
                        // awaited event resumes the sub in state 9.
                        this.state = 9;
                        break;
                    case 1:
                        this.state = 4;
                        if (_success == false) {
                            this.state = 3;
                        }
                        continue;

                    // Reached only when the consent update failed; it logs the last exception and
                    // moves on to the state logging.
                    case 3:
                        this.state = 4;
                        Common.LogImpl("27667726","Error getting consent state: "+Common.SmartStringFormatter("",Common.LastException(processBA).getObject()),0);
                        continue;

                    case 4:
                        this.state = 5;
                        Common.LogImpl("27667728","Consent state: "+Common.SmartStringFormatter("",_consent.getConsentState()),0);
                        Common.LogImpl("27667729","EU: "+BA.ObjectToString(_consent.getIsRequestLocationInEeaOrUnknown()),0);
                        continue;

                    case 5:
                        // wait until the main activity is running
                        this.state = 8;
                        // While main is paused, control goes through state 7, which sleeps 100 ms
                        // and returns here; once main is running, state 8 comes next.
                        if (Common.IsPaused(processBA, main.getObject())) {
                            this.state = 7;
                        }
                        continue;

                    case 7:
                        this.state = 5;
                        Common.Sleep(processBA,this,100);
                        // Overwrites the 5 set above, so the resume after the sleep enters state
                        // 10, which sends control back to the pause check.
                        this.state = 10;
                        return;
                    case 8:
                        this.state = -1;
                        // The call is queued with CallSubDelayed rather than made directly; state
                        // -1 then ends the machine.
                        Common.CallSubDelayed(processBA,main.getObject(),"ConsentStateAvailable");
                        continue;

                    case 9:
                        this.state = 1;
                        // result[0] is the success flag carried by the consent_infoupdated event.
                        _success = (Boolean) result[0];
                        continue;

                    case 10:
                        this.state = 5;
                        continue;

                    default:
                        continue;
                }
                return;
            }
        }
    }

    public static Class<?> getObject() {
        return starter.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Only the first creation in the process builds processBA, loads the sub map and runs
        // main's initializeProcessGlobals; a later re-creation reuses them, so process globals are
        // not reset.
        if (processBA == null) {
            processBA = new BA(this, null, null, "com.obtafen.sketch.avatar.creator", "com.obtafen.sketch.avatar.creator.starter");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // A failure to find or run initializeProcessGlobals aborts service creation with a
                // RuntimeException.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
			ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        // processBA is pointed at this instance on every creation, including re-creations.
        processBA.service = this;

        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "com.obtafen.sketch.avatar.creator.starter", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
        }
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (starter) Create ***");
        processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
        ServiceHelper.StarterHelper.runWaitForLayouts();
    }

    @Override
    public void onStart(android.content.Intent intent, int startId) {
        // The legacy start callback forwards to onStartCommand with zero flags and start id, so
        // both paths share one handler.
        onStartCommand(intent, 0, 0);
    }

    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
        // When StarterHelper.onStartCommand returns false, the start is queued instead. The queued
        // runnable raises service_create itself, handles the intent and then removes its wait
        // entry.
        if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {

            public void run() {
                handleStart(intent);
            }
        }))
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
            public void run() {
                processBA.setActivityPaused(false);
                BA.LogInfo("** Service (starter) Create **");
                processBA.raiseEvent(null, "service_create");
                handleStart(intent);
                ServiceHelper.StarterHelper.removeWaitForLayout();
            }
        });
		processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		 // START_NOT_STICKY: if Android kills the process, the service is not recreated until
		 // another start request arrives.
		 return android.app.Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        processBA.raiseEvent(null, "service_taskremoved");
		
    }
    private void handleStart(android.content.Intent intent) {
        BA.LogInfo("** Service (starter) Start **");
        // htSubs was filled from this class by loadHtSubs in onCreate; without a service_start
        // entry, a start raises no event.
        java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            // A handler that declares a parameter gets the intent wrapped by handleStartIntent;
            // _service_start below declares one.
            if (startEvent.getParameterTypes().length > 0) {
                anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
                processBA.raiseEvent(null, "service_start", iw);
            }
            else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }
    
    @Override
	public void onDestroy() {
        super.onDestroy();
        // Only logs; service_destroy is not raised here.
        BA.LogInfo("** Service (starter) Destroy (ignored)**");
    }

    @Override
    public android.os.IBinder onBind(android.content.Intent intent) {
        // Returning null means clients cannot bind, so the service is used only through start
        // requests.
        return null;
    }
public static anywheresoftware.b4a.admobwrapper.ConsentManager _consent = null;
public static com.obtafen.sketch.avatar.creator.localizator _localizer = null;
public static anywheresoftware.b4a.objects.FirebaseAnalyticsWrapper _analytics = null;
public static com.obtafen.sketch.avatar.creator.fileprovider _fileprovider = null;
public anywheresoftware.b4a.keywords.Common __c = null;
public com.obtafen.sketch.avatar.creator.main _main = null;
public com.obtafen.sketch.avatar.creator.detecter _detecter = null;
public com.obtafen.sketch.avatar.creator.firebasemessaging _firebasemessaging = null;
/**
 * _consent, _localizer, _analytics and _fileprovider stay null until this runs, and
 * Service_Create uses all of them.
 */
public static String  _process_globals() throws Exception{
_localizer = new com.obtafen.sketch.avatar.creator.localizator();
_analytics = new anywheresoftware.b4a.objects.FirebaseAnalyticsWrapper();
_consent = new anywheresoftware.b4a.admobwrapper.ConsentManager();
_fileprovider = new com.obtafen.sketch.avatar.creator.fileprovider();
return "";
}
public static void  _service_create() throws Exception{
// The parent passed is null; resume reads only static members, so that field is never
// dereferenced.
ResumableSub_Service_Create rsub = new ResumableSub_Service_Create(null);
rsub.resume(processBA, null);
}
public static void  _consent_infoupdated(boolean _success) throws Exception{
}
public static String  _service_destroy() throws Exception{
return "";
}
public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _stacktrace) throws Exception{
return true;
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
return "";
}
}
