package jp.co.velralio.xgp.common.uipartsforxg;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Image;
import jp.co.velralio.dsdk.panel.ImageItem;
import jp.co.velralio.dsdk.panel.ImageOption;
import jp.co.velralio.dsdk.panel.Window;

/**
 * [機  能] UIPartsJPEGIcon<BR>
 * [解  説] 
 * [備  考] 
 * 
 */
public class UIPartsJPEGIcon implements UIPartsImage
{
    /** ImageItem     */
    private ImageItem imageItem;
    
    /** x座標     */
    private int posX = 0;
    /** Y座標     */
    private int posY = 0;
    
    /** 横幅     */
    private int imageWidth = 0;
    /** 縦幅     */
    private int imageHeight = 0;
    
    /**
     * [機  能] ImageOptionを取得する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @return ImageOption
     */
    public ImageOption getOption() {
        // Throws if the image failed to load in the String constructor and imageItem stayed null.
        return imageItem.getOption();
    }
    
    /**
     * [機  能] 縮小率を取得する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @return 縮小率
     */
    public char getReductRate() {
        return imageItem.getReductRate();
    }
    
    /**
     * [機  能] ImageOptionを設定する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param option ImageOption
     */
    public void setOption(ImageOption option) {
        imageItem.setOption(option);
    }
    
    /**
     * [機  能] UIPartsJPEGIcon<BR>
     * [解  説] ImageItemを表すUIパーツを生成する<BR>
     * [備  考] 
     */
    public UIPartsJPEGIcon(File file){
        // Width and height are taken from the loaded image.
        Image image = new Image(file);
        imageWidth = image.getWidth();
        imageHeight = image.getHeigit();
        imageItem = new ImageItem(image);
        applySize();
    }
    
    public UIPartsJPEGIcon(URL url){
        Image image = new Image(url);
        imageWidth = image.getWidth();
        imageHeight = image.getHeigit();
        imageItem = new ImageItem(image);
        applySize();
    }
    
    /**
     * Accepts "file:/" URLs, "ref:/" paths under the system file root, or a classpath resource.
     */
    public UIPartsJPEGIcon(String path){
        // "file:/*****"の場合
        if( path.indexOf("file:/") == 0 ){
            Image image;
            try {
                image = new Image(new URL(path));
                imageWidth = image.getWidth();
                imageHeight = image.getHeigit();
                imageItem = new ImageItem(image);
            } catch (MalformedURLException e) {
                // On a bad URL imageItem stays null and applySize below throws.
                e.printStackTrace();
            }
        }
        // "ref:/*****"の場合
        else if ( path.startsWith("ref:/") ){
            String crossPlatImageRootPath = UIPartsSystem.getInstance().getFileRootPath();
            String imageRelativePath = path.substring("ref:/".length());

            // Joins root and relative path with one slash: "/root/" with "/a.jpg" drops one,
            // "/root" with "a.jpg" adds one.
            if (crossPlatImageRootPath.endsWith("/") && imageRelativePath.startsWith("/")) {
                imageRelativePath = imageRelativePath.substring(1);
            }
            else if (crossPlatImageRootPath.endsWith("/") || imageRelativePath.startsWith("/")) {
            }
            else {
                imageRelativePath = "/" + imageRelativePath;
            }

            String imageUri = crossPlatImageRootPath + imageRelativePath;
            Image image;
            try {
                image = new Image(new File(imageUri).toURL());
                imageWidth = image.getWidth();
                imageHeight = image.getHeigit();
                imageItem = new ImageItem(image);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        else {
            // A missing resource only prints an error; imageItem stays null and applySize then
            // throws.
            if ( getClass().getResource(path) != null ) {
                Image image = new Image(getClass().getResource(path));
                imageWidth = image.getWidth();
                imageHeight = image.getHeigit();
                imageItem = new ImageItem(image);
            }
            else {
                System.out.println("[SDK_F_UIPAT]" + getClass().getName() +
                        " :err");
            }
        }
        // Applies the loaded image size; skipped values would leave the item 0 by 0.
        applySize();
    }

    /**
     * [機  能] ImageItemを取得する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @return ImageItem
     */
    public ImageItem getImageItemObj(){
        return imageItem;
    }
    
    /**
     * [機  能] サイズ設定する<BR>
     * [解  説] 
     * [備  考] 
     */
    private void applySize() {
        ((Component)imageItem).setSize(imageWidth, imageHeight);
    
    }
    
    /**
     * [機  能] x座標セット<BR>
     * [解  説] ImageItemを表すUIパーツ<BR>
     * [備  考] 
     * 
     * @param row x座標
     */
    public void setX(int row) {
        // Position is cached so setY and repaint can reuse the other coordinate.
        posX = row;
        ((Component)imageItem).setLocation(row,posY);        
    }
    
    /**
     * [機  能] y座標セット<BR>
     * [解  説] ImageItemを表すUIパーツ<BR>
     * [備  考] 
     * 
     * @param column y座標
     */
    public void setY(int column) {
        posY = column;
        ((Component)imageItem).setLocation(posX,column);
    }

    /**
     * [機  能] x座標取得<BR>
     * [解  説] ImageItemを表すUIパーツ<BR>
     * [備  考] 
     * 
     * @return x座標
     */
    public int getX() {
        return posX;
    }
    
    /**
     * [機  能] y座標取得<BR>
     * [解  説] ImageItemを表すUIパーツ<BR>
     * [備  考] 
     * 
     * @return y座標
     */
    public int getY() {
        return posY;
    }
    
    /**
     * [機  能] Image生成時に使用<BR>
     * [解  説] ImageItemを表すUIパーツ<BR>
     * [備  考] 
     * 
     * @param win Image生成ウインドウ
     */
    public void create(Window win) {
        ((Container)win).add(imageItem);
    }

    /**
     * [機  能] 横幅取得<BR>
     * [解  説] ImageItemを表すUIパーツ<BR>
     * [備  考] 
     * 
     * @return 横幅
     */
    public int getWidth() {
        // Reads the component size, which can differ from the loaded image size after resizing.
        return ((Component)imageItem).getWidth();
    }

    /**
     * [機  能] 高さ取得<BR>
     * [解  説] ImageItemを表すUIパーツ<BR>
     * [備  考] 
     * 
     * @return 縦幅
     */
    public int getHeight() {
        return ((Component)imageItem).getHeight();
    }
    
    /**
     * 再描画する<BR>
     * <BR>
     * [機  能] UI Partsを再描画する<BR>
     * [解  説] 
     * [備  考] 
     */
    public void repaint(){
        ((Component)imageItem).setLocation(posX, posY);
        ((Component)imageItem).repaint();
    }
    
    /**
     * [機  能] バウンダリ可視設定<BR>
     * [解  説] ImageItemを表すUIパーツ<BR>
     * [備  考] 
     * 
     * @param vis バウンダリの可視・非可視
     */
    public void setVisible(boolean vis){
        ((Component)imageItem).setVisible(vis);
    }
    
    /**
     * [機  能] 可視状態取得<BR>
     * [解  説] ImageItemを表すUIパーツ<BR>
     * [備  考] 
     * 
     * @return 可視・非可視フラグ
     */
    public boolean isVisible(){
        return ((Component)imageItem).isVisible();
    }
}
