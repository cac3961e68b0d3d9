/*
 * Applies a new push mode from the command. A high mode, when allowed, switches PushModeManager to
 * high performance and sends a PushStateInfo to the package without calling setMode. Any other
 * mode is stored, sets debug logging, and shows the debug UI unless the package is on the debug
 * log black list.
 */
package app.push.task;

import com.vivo.push.PushTask;
import com.vivo.push.cache.ServerConfigManagerImpl;

import java.util.ArrayList;

import app.push.command2.PushModeCommand;
import app.push.command2.PushStateInfo;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import push.debug.DebugUiManager;
import push.message.PushCommand;
import push.mode.PushModeManager;

class PushModeTask extends PushTask{

	private static final String TAG = "PushModeTask";

	PushModeTask(PushCommand command){
		super(command);
	}
	
	/**
	 * -1 is excluded first because all its bits are set, so it would pass the bit-4 test; for
	 * example 5 (binary 101) is high and 3 (binary 011) is not.
	 */
	private boolean isHighMode(int incomeMode){
		return incomeMode != -1&& (incomeMode & 4)!= 0; 
	}
	@Override
	protected void execute(PushCommand command) { 
		PushModeCommand modeCommand = (PushModeCommand)command;
		int newMode  = modeCommand.getMode();
		//1. check high mode 
		ServerConfigManagerImpl configManager = ServerConfigManagerImpl.getInstance(context);
		if(isHighMode(newMode)){
			if(!configManager.isAllowStatusHigh()){
				Logger2.error(TAG, "high mode is forbid");
				return; 
			}
			// The return after this means a high mode is never passed to setMode, so the stored
			// mode and the debug flag keep their old values.
			PushModeManager.getInstance().setHighPerformanceMode();
			sendToPackage(new PushStateInfo());
			return; 
		}
		// 2. save config
		configManager.setMode(newMode);
		// 3. toggle debug log
		Logger2.setDebugMode(configManager.isDebug(newMode));
		// 4.  show debug ui 
		// 4.1 extract debug black list
		ArrayList<String> blackList = configManager.getDebugLogBlackList();
		if(!CollectionUtils.isEmpty(blackList)){
			// 4.2 not in blackList, show ui 
			if(!blackList.contains(command.getPackageName())){
				DebugUiManager.getInstance().showDebugUi(command.getPackageName());
			}else{
				// 4.3 in blackList, not show ui
				Logger2.debugWithArg(TAG, "pkg is in log black list, no need print ui:", command.getPackageName());
			}
        }else{
        	// 4.4 blackList is empty
        	DebugUiManager.getInstance().showDebugUi(command.getPackageName());
        }		
	}
}
