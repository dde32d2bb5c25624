/*
 * Holds one component definition as read from a DICON file and builds its instance on demand
 * through reflection. load resolves constructor arguments and property values with ValueResolver
 * against the map of all components. It then checks that components named by inline init methods
 * already exist. Finally it constructs the object, injects the properties and runs the init
 * methods, in that order. Any failure leaves no instance and returns null, so the container can
 * retry in a later pass. After unload, the component can never be loaded again.
 */
package jp.co.velralio.xgp.common.emic.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class Component
{

    private String name;
    private String className;
    private String[] args;
    private String[] propertyNames;
    private String[] propertyValues;
    private String[] initMethodNames;
    /**
     * Parallel to initMethodNames. An element is a String[] of arg texts for a method called with
     * arguments, or null for an inline expression.
     */
    private List initMethodArgs;

    private Object instance = null;
    /**
     * Counts load attempts. It is used only in the log message.
     */
    private int loadTryNumber = 0;
    private boolean unloaded = false;

    /**
     * The lists are copied into arrays. propertyNames and propertyValues are used as parallel
     * arrays, index by index.
     */
    public Component(String name, String className,
                     List args, List propertyNames, List propertyValues,
                     List initMethodNames, List initMethodArgs)
    {
        this.name = name;
        this.className = className;
        this.args = new String[args.size()];
        this.args = (String[])args.toArray(this.args);
        this.propertyNames = new String[propertyNames.size()];
        this.propertyNames = (String[])propertyNames.toArray(this.propertyNames);
        this.propertyValues = new String[propertyValues.size()];
        this.propertyValues = (String[])propertyValues.toArray(this.propertyValues);
        this.initMethodNames = new String[initMethodNames.size()];
        this.initMethodNames = (String[])initMethodNames.toArray(this.initMethodNames);
        this.initMethodArgs = initMethodArgs;
    }

    public String getName() { return name; }

    public String getClassName() { return className; }

    public synchronized Object getInstance() { return instance; }

    public synchronized Object load(Map allComponentsMap)
    {

        // An existing instance is returned without another attempt. unload sets instance to null,
        // so an unloaded component reaches the next check and throws.
        if(null != instance) { return instance; }
        if(unloaded) { throw new IllegalStateException(); }

        loadTryNumber++;
        Dicon.conout("Loading component ", name, " try #"+loadTryNumber);

        ValueResolver valueResolver = new ValueResolver();
        Object[] constructorArgs = null;
        Object[] properies = null;
        try{

            constructorArgs = valueResolver.resolveValues(allComponentsMap, args);
            properies = valueResolver.resolveValues(allComponentsMap, propertyValues);

            checkInvokeTargets(allComponentsMap);

            instantiate(constructorArgs);
            injectProperties(valueResolver, properies);
            invokeInitMethods(valueResolver, allComponentsMap);

        }catch(Throwable t){
            instance = null;
            if( null != constructorArgs )
                for(int i=0; i<constructorArgs.length; i++) { constructorArgs[i] = null; }
            if( null != properies )
                for(int i=0; i<properies.length; i++) { properies[i] = null; }
            return null;
        }

        // After a successful load the definition data is dropped. Further calls return at the
        // first check and no longer need it.
        if( null != instance ) 
        {
            args = null;
            propertyNames = null;
            propertyValues = null;
            initMethodNames = null;
            initMethodArgs.clear();
            initMethodArgs = null;
        }
        
        Dicon.conout("##### [", name, "] loaded. #####");

        return instance;
    }

    public synchronized void unload() 
    {
        instance = null;
        unloaded = true;
    }

    /**
     * With no args, the public no-arg constructor is used. Otherwise the first public constructor,
     * in getConstructors order, is chosen whose parameter count matches and whose types accept
     * every argument via isInstance. isInstance is false for null arguments and for primitive
     * parameter types, so such constructors never match.
     */
    private void instantiate( Object[] constructorArgs )
        throws InstantiationException
    {

        try{
            if(null == constructorArgs || 0 == constructorArgs.length) // empty constructor
            {
                instance = Class.forName(className).newInstance();
                return;
            }
            // find suitable constructor
            boolean isInitialized = false;
            Constructor[] constructors = Class.forName(className).getConstructors();
            for(int i=0; i<constructors.length; i++)
            {
                Constructor constructor = constructors[i];

                Class[] type = constructor.getParameterTypes();
                if( constructorArgs.length != type.length ) { continue; }
                boolean isAcceptable = true;
                for( int j=0; j<constructorArgs.length; j++ )
                {
                    if( !type[j].isInstance(constructorArgs[j]) )
                    {
                        isAcceptable = false;
                        break;
                    }
                }
                if( isAcceptable ) // found
                {
                    isInitialized = true;
                    instance = constructor.newInstance(constructorArgs);
                    break;
                }
            }

            if( !isInitialized ) { throw new InstantiationException(); }
        }catch(Throwable t){
            Dicon.conout(true, "cannot find appropriate constructor or failed to newInstance(...) for ", name, null);
            throw new InstantiationException();
        }

    }

    /**
     * For each property, a public field of that name is tried first. If the field is missing or
     * cannot be set, a setter is called through ValueResolver.invokeMethod. The setter name is
     * "set" plus the property name with its first letter upper-cased, so timeout calls setTimeout.
     */
    private void injectProperties(ValueResolver valueResolver, Object[] properties)
        throws InstantiationException
    {
        if( null == instance ) { return; }
        String fieldName = null;
        try{
            for( int i=0; i< properties.length; i++)
            {
                fieldName = propertyNames[i];

                try{
                    Field field = instance.getClass().getField(fieldName);
                    field.set(instance, properties[i]);
                }catch(Exception e) {
                    String setMethodName = "set" + fieldName.toUpperCase().charAt(0) + fieldName.substring(1);
                    Object[] setMethodArgs = new Object[]{ properties[i] };
                    ValueResolver.invokeMethod(instance, setMethodName, setMethodArgs);
                }
            }

        }catch(Exception e) {

            Dicon.conout(true, "cannot set [", fieldName, "] field for "+name);

            throw new InstantiationException();
        }
    }

    /**
     * Runs before construction. Entries starting with '@', entries with arguments, and self. or
     * #self. expressions are skipped. For the rest, the text before the first dot names a
     * component that must already have an instance. For example, "db.open" needs db loaded, or
     * this attempt fails and load retries on a later pass. An unknown name makes the lookup return
     * null and the call on it throw, which load also treats as failure.
     */
    private void checkInvokeTargets(Map allComponentsMap)
        throws InstantiationException
    {
        for( int i=0; i< initMethodNames.length; i++)
        {
            String methodValue = initMethodNames[i];
            String[] methodArgs = (String[])initMethodArgs.get(i);

            if('@' == methodValue.charAt(0) || null != methodArgs) { continue; }
            // inline method
            else if(methodValue.startsWith("self.") || methodValue.startsWith("#self."))
            {   //current component has been created.
                continue;
            }

            Component component = (Component)allComponentsMap.get(methodValue.substring(0, methodValue.indexOf('.')));
            if(component.getName().equals(name)) { continue; }
            if(null != component.getInstance()) { continue; }

            // the component which is used for resolving method has not been created yet.
            Dicon.conout("   cannot find component to invoke [", methodValue, "] method.");

            throw new InstantiationException();
        }
    }

    /**
     * Entries with arguments resolve their args and invoke the named method on this instance.
     * Inline entries are evaluated by ValueResolver.resolveValue, and the result is discarded.
     * self.start or #self.start on component svc is first rewritten to svc.start by keeping
     * everything from the first dot. Any failure is logged and rethrown as
     * IllegalArgumentException, which load catches.
     */
    private void invokeInitMethods(ValueResolver valueResolver, Map allComponentsMap)
    {
        String methodValue = null;
        try{
            for( int i=0; i< initMethodNames.length; i++)
            {
                methodValue = initMethodNames[i];
                String[] methodArgs = (String[])initMethodArgs.get(i);
                if(null != methodArgs)      // method with args
                {
                    Object[] resolvedMethodArgs = valueResolver.resolveValues(allComponentsMap, methodArgs);
                    try{
                        ValueResolver.invokeMethod(instance, methodValue, resolvedMethodArgs);
                    }catch(Throwable t) {
                        throw new IllegalArgumentException();
                    }
                }
                else                         // method without args(inline method)
                {
                    if(methodValue.startsWith("self.") || methodValue.startsWith("#self."))
                    {
                        methodValue = name + methodValue.substring(methodValue.indexOf('.'));
                    }
                    valueResolver.resolveValue(allComponentsMap, methodValue);
                }
            }

        }catch( Throwable t) {

            Dicon.conout(true, "cannot invoke [", methodValue, "] method for "+name);
            throw new IllegalArgumentException();
        }
    }

}
