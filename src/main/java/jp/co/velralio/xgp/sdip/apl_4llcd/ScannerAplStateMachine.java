/*
 * Keeps the scanner application's one current state in a tree of State objects, where each state
 * has a parent and a list of states it may move to. changeSate checks the target against the
 * current state's list and, failing that, against its ancestors' lists. It then runs the target's
 * execute and keeps following whatever state execute returns, so one call can chain scanIdling →
 * scanAvailable → distributeEnable. The states switch the start and sharp keys, stop or restart
 * the auto-logoff and project-reset timers, and lock or unlock MfdAuthLogoutCtrl. The static block
 * builds and wires every state at class load.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.sdip.apl_4llcd.scan.ScanCtrlProvider;
import jp.co.velralio.xgp.sdip.apl_4llcd.scan.StartKeyControl;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.InputWaitingState;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ProjectScreenResolver;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.S_ProjectSearchResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.S_ScanReady;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ScreenTransitionManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.MfdAuthLogoutCtrl;

public class ScannerAplStateMachine {
	/**
	 * Must stay declared above the static block, because that block calls instance.new and static
	 * initialisers run in text order.
	 */
	private static ScannerAplStateMachine instance = new ScannerAplStateMachine();
	/**
	 * Shared by all callers and written only by the static block and the synchronized changeSate.
	 */
	private static State currentState;

	private class ScanProcessingState extends State {
		public ScanProcessingState(State parent) {
			super(parent);
		}

		/**
		 * Stops the auto-logoff timer only when someone is logged in, but always stops the
		 * project-reset timer; returning scanRunning makes changeSate continue straight into the
		 * running state.
		 */
		public final State execute() {
			if (LoginManager.getInstance().isLogin()) {
				AutoLogOffTimer.getInstance().stop();
			}
			ProjectResetTimer.getInstance().stop();

			return scanRunning;
		}
	}

	private class ScanRunningState extends State {
		public ScanRunningState(State parent) {
			super(parent);
		}

		/**
		 * Returns null, so the chain ends here; the MfdAuthLogoutCtrl.lock call is paired with the
		 * unlock in ScanCompleteState.
		 */
		public final State execute() {
			ScanCtrlProvider.getController().disableSharpKey();
			StartKeyControl.forceDisable();
			MfdAuthLogoutCtrl.lock();

			return null;
		}
	}

	private class ScanContinuanceState extends State {
		public ScanContinuanceState(State parent) {
			super(parent);
		}

		/**
		 * Re-enables both keys, the only scan sub-state that does so.
		 */
		public final State execute() {
			ScanCtrlProvider.getController().enableSharpKey();
			StartKeyControl.forceEnable();

			return null;
		}
	}

	private class ScanPauseState extends State {
		public ScanPauseState(State parent) {
			super(parent);
		}

		/**
		 * Same key handling as ScanCancelState; only the allowed transitions differ.
		 */
		public final State execute() {
			ScanCtrlProvider.getController().disableSharpKey();
			StartKeyControl.forceDisable();

			return null;
		}
	}

	private class ScanCancelState extends State {
		public ScanCancelState(State parent) {
			super(parent);
		}

		public final State execute() {
			ScanCtrlProvider.getController().disableSharpKey();
			StartKeyControl.forceDisable();

			return null;
		}
	}

	private class ScanCompleteState extends State {
		public ScanCompleteState(State parent) {
			super(parent);
		}

		/**
		 * Returning scanAvailable re-runs the availability check, so the chain ends in
		 * distributeEnable or distributeDisable instead of staying in scanComplete.
		 */
		public final State execute() {
			ScanCtrlProvider.getController().disableSharpKey();
			StartKeyControl.forceDisable();
			MfdAuthLogoutCtrl.unlock();

			return scanAvailable;
		}
	}

	private class MessageProcessingState extends State {
		public MessageProcessingState(State parent) {
			super(parent);
		}

		public final State execute() {
			// The only exit declared for this state is back to scanIdling.
			StartKeyControl.disable(true);
			return null;
		}
	}

	private class AvailableCheckState extends State {
		public AvailableCheckState(State parent) {
			super(parent);
		}

		/**
		 * Example: project set with an id, no input waiting, current screen "Metadata", project
		 * isAuth() true, nobody logged in → isProjectExecutable becomes false → distributeDisable.
		 */
		public final State execute() {
			boolean isProjectExecutable = true;

			// プロジェクトが設定されていない、ユーザ操作中の場合は送信不可とする。
			ProjectSetting project = ProjectDataContainer.getInstance().getCurrentProjectSetting();
			// The null checks come first so project.getId() is never called on a null project; the
			// later project.isAuth() relies on this too.
			if (project == null || project.getId() == null || InputWaitingState.isInputWaiting()) {
				isProjectExecutable = false;
			}

			// 画面チェック && ボタン起動
			if (isProjectExecutable) {
				boolean accessible = false;
				Screen currentScreen = ScreenTransitionManager.getInstance().getCurrentScreen();
				if (currentScreen != null) {
					String screenId = currentScreen.getScreenId();
					// All comparisons ignore case; the search-result screen is matched by its
					// class name, while the scan-ready screen uses its _screenId constant.
					if ("ProjectSelector".equalsIgnoreCase(screenId)
							|| "Metadata".equalsIgnoreCase(screenId)
							|| S_ScanReady._screenId.equalsIgnoreCase(screenId)
							|| S_ProjectSearchResult.class.getName().equalsIgnoreCase(screenId)) {
						accessible = true;
					}
				}
				if (!accessible) {
					isProjectExecutable = false;
				} else {
					// Projects requiring authentication and projects that show a metadata screen
					// both need a login; any other project may scan without one.
					if (project.isAuth()) {
						if (!LoginManager.getInstance().isLogin()) {
							isProjectExecutable = false;
						}
					} else if (project.getScreenResolver().hasScreen(ProjectScreenResolver.SCREEN_METADATA)) {
						if (!LoginManager.getInstance().isLogin()) {
							isProjectExecutable = false;
						}
					}
				}
			}

			if (isProjectExecutable) {
				return distributeEnable;
			} else {
				return distributeDisable;
			}
		}
	}

	private class InitState extends State {
		public InitState(State parent) {
			super(parent);
		}

		public final State execute() {
			// Boolean.valueOf gives true only for "true" in any case, so a missing or malformed
			// property leads to scanDisavailable.
			boolean enabledScanner = Boolean.valueOf(ApplicationProperty.getPropertyValue(Property.ENABLED_SCANNER.getKeyName())).booleanValue();
			if (enabledScanner) {
				return scanAvailable;
			} else {
				return scanDisavailable;
			}
		}
	}

	private class DisavailableState extends State {
		public DisavailableState(State parent) {
			super(parent);
		}

		public final State execute() {
			// Unlike ScanProcessingState, stops the auto-logoff timer whether or not anyone is
			// logged in.
			StartKeyControl.disable(true);
			AutoLogOffTimer.getInstance().stop();
			ProjectResetTimer.getInstance().stop();
			return null;
		}
	}

	private class DistributeEnableState extends State {
		private final ScannerAplStateMachine machine;

		public DistributeEnableState(State parent) {
			super(parent);
			machine = ScannerAplStateMachine.this;
		}

		public final State execute() {
			StartKeyControl.enable(true);

			// Timer handling is shared with DistributeDisableState; only the start-key call
			// differs.
			refreshTimers(machine);

			return null;
		}
	}

	/**
	 * When logged in, restarts the auto-logoff timer (stop, then start) unless
	 * isLockedEventByPart, in which case it is only stopped. When not logged in, the project-reset
	 * timer is restarted only on the project search result screen with no input waiting; otherwise
	 * it is stopped.
	 */
	private void refreshTimers(ScannerAplStateMachine scannerAplStateMachine) {
		if (LoginManager.getInstance().isLogin()) { // 認証有り
			if (InputWaitingState.isLockedEventByPart()) {
				AutoLogOffTimer.getInstance().stop();
			} else {
				AutoLogOffTimer.getInstance().stop();
				AutoLogOffTimer.getInstance().start();
			}
		} else {
			// Defaults to "" so the comparison below works when there is no current screen.
			String screenId = "";
			Screen currentScreen = ScreenTransitionManager.getInstance().getCurrentScreen();
			if (currentScreen != null) {
				screenId = currentScreen.getScreenId();
			}
			if (S_ProjectSearchResult.class.getName().equalsIgnoreCase(screenId)) {
				if (!InputWaitingState.isInputWaiting()) {
					ProjectResetTimer.getInstance().stop();
					ProjectResetTimer.getInstance().start();
					// The early return keeps the stop below from cancelling the timer just
					// started.
					return;
				}
			}
			ProjectResetTimer.getInstance().stop();
		}
	}

	private class DistributeDisableState extends State {
		private final ScannerAplStateMachine machine;

		public DistributeDisableState(State parent) {
			super(parent);
			machine = ScannerAplStateMachine.this;
		}

		public final State execute() {
			StartKeyControl.disable(true);

			refreshTimers(machine);

			return null;
		}
	}

	private class UiEventProcessingState extends State {
		public UiEventProcessingState(State parent) {
			super(parent);
		}

		public final State execute() {
			if (LoginManager.getInstance().isLogin()) {
				AutoLogOffTimer.getInstance().stop();
			}
			ProjectResetTimer.getInstance().stop();
			// Passes false where the other states pass true to disable.
			StartKeyControl.disable(false);
			return null;
		}
	}

	public static ScannerAplStateMachine getInstance() {
		return instance;
	}

	public State getCurrentState() {
		return currentState;
	}

	/**
	 * True if the current state is the given state or has it as an ancestor. Example: current
	 * scanPause, asked for scanProcessing → its parent matches → true. SystemMessageReceiver uses
	 * this to refuse STOP_ENTRY during any scan sub-state.
	 */
	public boolean isExist(State state) {
		boolean exist = false;
		State theState = currentState;
		if (!currentState.equals(state)) {
			State parent = null;
			while ((parent = theState.getParent()) != null) {
				if (parent.equals(state)) {
					exist = true;
					break;
				}
				theState = parent;
			}
		} else {
			exist = true;
		}
		return exist;
	}

	/**
	 * Example: current distributeEnable, target scanProcessing is in its list;
	 * scanProcessing.execute returns scanRunning, which scanProcessing allows; scanRunning returns
	 * null, so the result is scanRunning. Because currentState is assigned after execute,
	 * getCurrentState still returns the previous state while execute runs. If a step is refused,
	 * the IOException leaves the earlier steps executed and currentState at the last accepted
	 * state.
	 */
	public synchronized State changeSate(final State toState) throws IOException {
		State state = toState;
		while (state != null) {
			boolean isSuccess = currentState.transit(state);
			if (!isSuccess) {
				throw new IOException("Failed to change state. " + currentState.getClass().getName() + " -> " + state.getClass().getName());
			}
			State result = state.execute();
			currentState = state;
			state = result;
		}
		return currentState;
	}

	// initialize static variables
	public static State uiEventProcessing;
	public static State scanIdling;
	public static State scanDisavailable;
	public static State scanAvailable;
	public static State distributeEnable;
	public static State distributeDisable;
	public static State scanProcessing;
	public static State scanRunning;
	public static State scanContinuance;
	public static State scanPause;
	public static State scanCancel;
	public static State scanComplete;
	public static State messageProcessing;

	static {
		// Roots get a null parent; children inherit every transition of their ancestors, so
		// distributeEnable can also reach uiEventProcessing or messageProcessing through
		// scanIdling.
		uiEventProcessing = instance.new UiEventProcessingState(null);
		scanIdling = instance.new InitState(null);
		scanAvailable = instance.new AvailableCheckState(scanIdling);
		scanDisavailable = instance.new DisavailableState(scanIdling);
		distributeEnable = instance.new DistributeEnableState(scanAvailable);
		distributeDisable = instance.new DistributeDisableState(scanAvailable);
		scanProcessing = instance.new ScanProcessingState(null);
		scanRunning = instance.new ScanRunningState(scanProcessing);
		scanPause = instance.new ScanPauseState(scanProcessing);
		scanContinuance = instance.new ScanContinuanceState(scanProcessing);
		scanCancel = instance.new ScanCancelState(scanProcessing);
		scanComplete = instance.new ScanCompleteState(scanProcessing);
		messageProcessing = instance.new MessageProcessingState(null);

		// Scan sub-states inherit nothing useful from scanProcessing, whose parent is null, so
		// they cannot return to scanIdling directly; they leave only through scanComplete →
		// scanAvailable.
		uiEventProcessing.addTransition(scanIdling);
		scanIdling.addTransition(scanIdling);
		scanIdling.addTransition(uiEventProcessing);
		scanIdling.addTransition(messageProcessing);
		scanIdling.addTransition(scanDisavailable);
		scanIdling.addTransition(scanAvailable);
		scanAvailable.addTransition(distributeEnable);
		scanAvailable.addTransition(distributeDisable);
		distributeEnable.addTransition(scanProcessing);
		scanProcessing.addTransition(scanRunning);
		scanRunning.addTransition(scanPause);
		scanRunning.addTransition(scanContinuance);
		scanRunning.addTransition(scanCancel);
		scanRunning.addTransition(scanComplete);
		scanContinuance.addTransition(scanRunning);
		scanContinuance.addTransition(scanPause);
		scanContinuance.addTransition(scanContinuance);
		scanContinuance.addTransition(scanCancel);
		scanContinuance.addTransition(scanComplete);
		scanPause.addTransition((scanRunning));
		scanPause.addTransition(scanPause);
		scanPause.addTransition((scanContinuance));
		scanPause.addTransition((scanCancel));
		scanPause.addTransition((scanComplete));
		scanCancel.addTransition(scanComplete);
		scanComplete.addTransition(scanAvailable);

		messageProcessing.addTransition(scanIdling);

		// The first changeSate must target a state allowed from scanIdling.
		currentState = scanIdling;
	}

	private ScannerAplStateMachine() {
	}

	// States class
	public abstract class State {
		/**
		 * Walked upward by both transit and isExist.
		 */
		private State parent;
		/**
		 * Only membership is checked, so insertion order and duplicate entries do not change the
		 * result of transit.
		 */
		protected List _transitions = new ArrayList();

		public State(final State parent) {
			this.parent = parent;
		}

		public State getParent() {
			return parent;
		}

		public void addTransition(State state) {
			this._transitions.add(state);
		}

		/**
		 * Searches this state's list and then each ancestor's list in turn; a state can re-enter
		 * itself only if it was added to a list explicitly, as scanIdling, scanPause and
		 * scanContinuance are.
		 */
		public boolean transit(State nextState) {
			boolean isExist = false;
			isExist = _transitions.contains(nextState);
			if (!isExist && (parent != null)) {
				isExist = parent.transit(nextState);
			}
			return isExist;
		}

		/**
		 * Returns the next state for changeSate to move into, or null to stop the chain.
		 */
		public abstract State execute();
	}

}
