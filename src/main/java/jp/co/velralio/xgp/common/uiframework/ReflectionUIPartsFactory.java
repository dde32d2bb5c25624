/*
 * Singleton UIPartsFactory that creates each UI part by looking up a class name in the "uiparts"
 * properties and instantiating it with its no-argument constructor. Each create method builds a
 * property key from its type's prefix or suffix and the requested name, and resolves it through
 * lookupClassName. It then calls Class.forName(...).newInstance() and casts the result to its
 * return type. Lookup failures arrive as RESOURCE_NOT_FOUND or CREATE_UIPARTS_FAIL. Reflection and
 * cast failures are wrapped as CREATE_UIPARTS_FAIL with the cause. Every call returns a new
 * object.
 */
package jp.co.velralio.xgp.common.uiframework;

import java.util.Properties;

import jp.co.velralio.xgp.common.uiframework.builders.UIPartsBuildersUtil;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTree;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

/**
 * <p>Description: Java反射を使用して、各UIPartsオブジェクトを、UIPartsFactoryインターフェースのメソッドを実行して生成・返送します。</p>
 * <p>UIPartsFactoryインターフェースに定義されている各メソッドの呼ぶ場合、
 * {@link jp.co.velralio.xgp.common.uiframework.ReflectionUIPartsFactory}の中にこのインターフェースを実装されているので、
 * 該当メソッドを呼ます。また、対応するUIPartsパッチの定義名で渡す必要があります。そして、UIPartsオプジェクトは適当なインスタンスに戻されます。</p>
 * */
public final class ReflectionUIPartsFactory implements UIPartsFactory
{

	/**
	 * Loaded once in the constructor; may be null, which lookupClassName reports on every call.
	 */
	private Properties properties;

	private static final String resourceFileName = "uiparts";
	/**
	 * Key layout: createComponentList("X") reads property "part.X". navi., window., tree., group.
	 * and custom. work the same way for their methods.
	 */
	private static final String componentPrefix = "part.";
	private static final String navigatorPrefix = "navi.";
	private static final String windowPrefix = "window.";
	private static final String treePrefix = "tree.";
	/**
	 * Suffixes come after the name: createItem("X") reads "X.item" and createPage("X") reads
	 * "X.page".
	 */
	private static final String itemSuffix = ".item";
	private static final String pageSuffix = ".page";
	private static final String groupPrefix = "group.";
	private static final String customPrefix = "custom.";

	/**
	 * Built eagerly at class initialization, so the properties file is read once, when the class
	 * is first used.
	 */
	private static UIPartsFactory instance = new ReflectionUIPartsFactory();

	private ReflectionUIPartsFactory()
	{
	    properties = UIPartsBuildersUtil.loadProperties(resourceFileName);    // 各UIPartsオブジェクトのクラス名を含んでいるファイル
	}

	public synchronized static UIPartsFactory getInstance()
	{
		return instance;
	}

	public final UIParts createComponentList(String componentDefineName) throws UIFrameworkException
	{
		// Called outside the try, so a lookup failure propagates with its own type rather than
		// being wrapped again below.
		String className = lookupClassName(componentPrefix, componentDefineName);
		try
		{
			// A class that cannot be loaded, has no usable no-argument constructor, or is not a
			// UIParts becomes CREATE_UIPARTS_FAIL with the cause attached.
			return (UIParts) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			UIFrameworkException uiFrameworkException = new UIFrameworkException(
				ExceptionType.CREATE_UIPARTS_FAIL,
				"ReflectionUIPartsFactory",
				"createComponentList",
				"Create UIPartsCompontList fail, which class name is " + className + ". ",
				e);
			throw uiFrameworkException;
		}
	}

	public final UIParts createNavigator(String navigatorDefineName) throws UIFrameworkException
	{
	    String className = lookupClassName(navigatorPrefix, navigatorDefineName);
		try
		{
			// Same path as createComponentList, but with the "navi." prefix.
			return (UIParts)Class.forName(className).newInstance();
		}
		catch(Exception e)
		{
		    UIFrameworkException uiFrameworkException = new UIFrameworkException(
                ExceptionType.CREATE_UIPARTS_FAIL, 
                "ReflectionUIPartsFactory", 
                "createNavigator", 
                "Create UIPartsNavigator fail, which class name is "+className+". ",
                e
            );
            throw uiFrameworkException;
		}
	}

	public final UIPartsWindowContainer createWindow(String windowDefineName) throws UIFrameworkException
	{
	    String className = lookupClassName(windowPrefix, windowDefineName);
	    try
        {
            // The configured class must implement UIPartsWindowContainer, or the cast fails and is
            // wrapped.
            return (UIPartsWindowContainer)Class.forName(className).newInstance();
        }
        catch(Exception e)
        {
            UIFrameworkException uiFrameworkException = new UIFrameworkException(
                ExceptionType.CREATE_UIPARTS_FAIL, 
                "ReflectionUIPartsFactory", 
                "createWindow", 
                "Create UIPartsWindowContainer fail, which class name is "+className+". ",
                e
            );
            throw uiFrameworkException;
        }
	}

	public final UIParts createGroup(String groupDefineName) throws UIFrameworkException
	{
		String className = lookupClassName(groupPrefix, groupDefineName);
		try
		{
			// Same path as createComponentList, but with the "group." prefix.
			return (UIParts) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			UIFrameworkException uiFrameworkException = new UIFrameworkException(
				ExceptionType.CREATE_UIPARTS_FAIL,
				"ReflectionUIPartsFactory",
				"createGroup",
				"Create UIPartsGroup fail, which class name is " + className + ". ",
				e);
			throw uiFrameworkException;
		}
	}

	public final UIPartsCacheTree createTree(String treeDefineName) throws UIFrameworkException
	{
	    String className = lookupClassName(treePrefix, treeDefineName);
	    try
        {
            // The configured class must implement UIPartsCacheTree, or the cast fails and is
            // wrapped.
            return (UIPartsCacheTree)Class.forName(className).newInstance();
        }
        catch(Exception e)
        {
            UIFrameworkException uiFrameworkException = new UIFrameworkException(
                ExceptionType.CREATE_UIPARTS_FAIL, 
                "ReflectionUIPartsFactory", 
                "createTree", 
                "Create UIPartsTree fail, which class name is "+className + ". ",
                e
            );
            throw uiFrameworkException;
        }
	}

	public final UIParts createItem(String itemDefineName) throws UIFrameworkException
	{
		// The arguments are swapped on purpose: the name goes first and ".item" second, because
		// lookupClassName simply joins prefix and key.
		String className = lookupClassName(itemDefineName, itemSuffix);
		try
		{
			return (UIParts) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			UIFrameworkException uiFrameworkException = new UIFrameworkException(
				ExceptionType.CREATE_UIPARTS_FAIL,
				"ReflectionUIPartsFactory",
				"createItem",
				"Create UIPartsItem fail, which class name is " + className + ". ",
				e);
			throw uiFrameworkException;
		}
	}

	public final UIParts createPage(String pageDefineName) throws UIFrameworkException
	{
		// Same swap as createItem, giving the key name + ".page".
		String className = lookupClassName(pageDefineName, pageSuffix);
		try
		{
			return (UIParts) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			UIFrameworkException uiFrameworkException = new UIFrameworkException(
				ExceptionType.CREATE_UIPARTS_FAIL,
				"ReflectionUIPartsFactory",
				"createPage",
				"Create UIPartsPage fail, which class name is " + className + ". ",
				e);
			throw uiFrameworkException;
		}
	}

	public final CustomUIParts createCustomUIParts(String customUIPartsKey) throws UIFrameworkException
	{
		String className = lookupClassName(customPrefix, customUIPartsKey);
		try
		{
			// The configured class must implement CustomUIParts, or the cast fails and is wrapped.
			return (CustomUIParts) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			UIFrameworkException uiFrameworkException = new UIFrameworkException(
				ExceptionType.CREATE_UIPARTS_FAIL,
				"ReflectionUIPartsFactory",
				"createCustomUIParts",
				"Create CustomUIParts fail, which class name is " + className + ". ",
				e);
			throw uiFrameworkException;
		}
	}
	
	/**
	 * Builds the property key as prefix + key and returns the stored class name. It throws
	 * RESOURCE_NOT_FOUND when no properties were loaded and CREATE_UIPARTS_FAIL when the key is
	 * absent.
	 */
	private String lookupClassName(String prefix, String key)throws UIFrameworkException{
	    
	    if(null == properties)
        {
            UIFrameworkException uiFrameworkException = new UIFrameworkException(
                ExceptionType.RESOURCE_NOT_FOUND, 
                "ReflectionUIPartsFactory", 
                "getClassNameIgnoreNull", 
                "Can not find uiparts resource file, which file name is " + resourceFileName,
                null
            );
            throw uiFrameworkException;
        }
	    // A null key becomes the text "null" in the concatenation, so it usually just misses and
	    // falls into the absent-key error.
	    String className = properties.getProperty(prefix+key);

        if(null == className){
            UIFrameworkException uiFrameworkException = new UIFrameworkException(
                ExceptionType.CREATE_UIPARTS_FAIL,
                "ReflectionUIPartsFactory",
                "getClassNameIgnoreNull",
                "Can not get resource from the uiparts resource file, which resource name is " + prefix+key,
                null
            );
            throw uiFrameworkException;
        }
        return className;
	}

}
