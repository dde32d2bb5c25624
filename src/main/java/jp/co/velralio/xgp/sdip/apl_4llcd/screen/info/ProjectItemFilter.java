/*
 * Keeps only items whose project setting is of the OneAction type and rejects everything else,
 * including null items and items whose setting cannot be loaded. The setting is loaded through
 * ProjectDataContainer with the item id, its label and, when the isAuth option is "true", the
 * itemId option as the authentication item id; the load time goes to the performance log.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import java.util.Map;

import jp.co.velralio.xgp.sdip.apl_4llcd.ProjectDataContainer;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.util.SystemLog;

public class ProjectItemFilter implements DisplayItemFilter {

  public boolean doFilter(DisplayItem displayItem) {
    boolean filtered = false;
    if (displayItem == null) {
      // nullの場合は除外する。
      filtered = true;
    }
    else if (this.isOneActionProject(displayItem)) {
      // OneActionProjectと判定された場合は除外しない。
      filtered = false;
    }
    else {
      // OneActionProjectと判定されない場合は除外する。
      filtered = true;
    }
    return filtered;
  }

  /**
   * @return OneActionProjectの場合true
   */
  private boolean isOneActionProject(DisplayItem item) {

    // OneActionProjectか判定用のフラグ
    boolean isOneAction = false;

    // ProjectId
    String projectId = item.getId();
    // ProjectName
    String prjectName = item.getLabel();

    // 認証項目取得
    String authItemId = null;
    Map optionMap = item.getOptionAttrs();
    boolean isAuth = false;
    if (optionMap != null && optionMap.containsKey(ScreenConsts.ISAUTH)) {
      isAuth = Boolean.valueOf((String) optionMap.get(ScreenConsts.ISAUTH));
    }
    // authItemId stays null unless isAuth is true and an itemId option is present.
    if (isAuth) {
      optionMap = item.getOptionAttrs();
      if (optionMap != null && optionMap.containsKey(ScreenConsts.ITEM_ID)) {
        authItemId = (String) optionMap.get(ScreenConsts.ITEM_ID);
      }
    }

    long start = System.currentTimeMillis();
    long end = 0;
    try {
      // プロジェクト設定を取得
      ProjectSetting projSet = ProjectDataContainer.getInstance().loadProjectSetting(projectId,
          prjectName, authItemId);
      // Only the load call is timed, and the log is written only when the load and the type check
      // raise no exception.
      end = System.currentTimeMillis();

      // プロジェクト種別の判定
      String projType = projSet.getType();
      if (ProjectSetting.PROJ_TYPE_ONEACTION.equalsIgnoreCase(projType)) {
        isOneAction = true;
      }
      SystemLogUtils.writePerformanceLog(
          "ProjectDataContainer.getInstance().loadProjectSetting()" + projectId, (end - start));

    }
    catch (Exception e) {
      // 全てのエラーを捕捉する。
      SystemLog
          .writeWarning("", "sdipesac", getClass().getName(), "isOneActionProject", 0,
              "Failed in the check on whether this project was OneActionProject."
                  + "  Exception message : " + e.getMessage() + " ProjectId : " + projectId);
    }

    return isOneAction;
  }

}
