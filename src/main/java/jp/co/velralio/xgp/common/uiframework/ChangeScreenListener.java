package jp.co.velralio.xgp.common.uiframework;

/**
 * <p>Description: 画面遷移前にチェックを必要する処理を行う場合、このクラスを継承して使用してください</p>
 * 
 */
public interface ChangeScreenListener {

    /**
     * 画面遷移前処理を行う
     * @return boolean 画面遷移が継続されるの場合、true 画面遷移が中断する場合、false
     * @throws UIFrameworkException 
     */
    public boolean isScreenChanged()throws UIFrameworkException;
}
