/*
 * Copies JavaBean property values by reflection from a source object (oInObject) to a target
 * object (oOutObject). Inside mapItCoreStuff the naming is reversed: the "out" descriptors and map
 * describe the source's readable properties, and the "in" ones describe the target's writable
 * properties. For each target property, chosen by name or from a caller list, it reads the
 * matching source getter and invokes the target setter. In extended mode a value the setter
 * rejects with IllegalArgumentException is retried after conversion to String or StringBuffer.
 * Per-class property maps are cached in this instance, and failures reading or writing a property
 * are caught so that property is skipped.
 */
package dranovel.jobserver.core.flow;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BeanIOMapper {
	
	/**
	 * Empty argument array for invoking no-arg getters.
	 */
	private static final  Object[] INPARAM = new Object[0];
	
	/**
	 * Matches properties by identical name, without type conversion.
	 */
	public void mapNameStandard(Object oInObject, Object oOutObject) {
		mapItCoreStuff(oInObject,oOutObject,false,null,null);
	}
	
	public void mapNameExtended(Object oInObject, Object oOutObject) {
		mapItCoreStuff(oInObject,oOutObject,true,null,null);
	}
	
	/**
	 * oInNameList names target properties and oOutNameList gives the source property at the same
	 * index, so oOutNameList must be at least as long as oInNameList.
	 */
	public void mapCustomExtended(Object oInObject, Object oOutObject,List oInNameList, List oOutNameList) {
		mapItCoreStuff(oInObject,oOutObject,true,oInNameList,oOutNameList);
	}
	
	private void mapItCoreStuff(Object oInObject, Object oOutObject, boolean bExtended,List oInNameList, List oOutNameList) {
		
		Object oOutPropValue = null;
		Object oInPropValue = null;
		boolean bOk = false;
		BeanInfo oOutBeanInfo = null;
		BeanInfo oInBeanInfo = null;
		try {
			// The source is introspected ignoring any BeanInfo classes and the target with default
			// introspection; a failure on either class maps nothing.
			oOutBeanInfo = Introspector.getBeanInfo(oInObject.getClass(),Introspector.IGNORE_ALL_BEANINFO);
			oInBeanInfo = Introspector.getBeanInfo(oOutObject.getClass());
		} catch (IntrospectionException oIntEx) {
			return;
		}
		PropertyDescriptor[] oOutDescr = oOutBeanInfo.getPropertyDescriptors();		
		PropertyDescriptor[] oInDescr = oInBeanInfo.getPropertyDescriptors();
		
		if (oOutDescr==null || oInDescr==null) return;
		
		Object oInVal = null;
		String stOutPropertyName = null;
		String stInPropertyName = null;
		Object[] oOutPropVale = new Object[1];
		Object[] oInPropVale = new Object[1];
		Object oOutVal = null;
		Method oWriteMethod = null;
		// Cached per class: source properties with getters and target properties with setters,
		// each keyed by property name.
		Map oOutMap = getOutputBeanReadInfo(oInObject,oOutDescr);
		Map oInMap = getInputBeanWriteInfo(oOutObject,oInDescr);
		
		Iterator oInIter = getInputScope(oInMap, oInNameList);
		// Starts at -1 and is incremented before any skip, so it always equals the position of the
		// current name in oInNameList even when earlier names were skipped.
		int iInLoopCnt = -1;
		
		while (oInIter.hasNext()){
			stInPropertyName = (String) oInIter.next();
			iInLoopCnt++;
			Method oReadMethod = null;
			oInPropValue = null;
			PropertyDescriptor oInPDescr = (PropertyDescriptor) oInMap.get(stInPropertyName);
			if (oInPDescr==null) continue;
			if (oInPDescr.getWriteMethod()==null) continue;
			
			if (oInNameList==null) {
				stOutPropertyName = oInPDescr.getName();
			} else {  // get matching out in list index
				// Custom mode takes the source property from the same index in oOutNameList; a
				// null entry, or a name the source has no getter for, skips the property.
				stOutPropertyName = (String) oOutNameList.get(iInLoopCnt);
			}
			if(stOutPropertyName==null) continue;		
			if (!oOutMap.containsKey(stOutPropertyName)) continue;
						
			bOk = false;
			PropertyDescriptor oOutPDescr = (PropertyDescriptor) oOutMap.get(stOutPropertyName);
			
			// If both properties are non array, just copy the datatype! Needs to be the same type
			if (!oInPDescr.getPropertyType().isArray() && !oOutPDescr.getPropertyType().isArray()) {
				// Scalar to scalar: the getter's value is passed straight to the setter.
				try {
					oReadMethod = oOutPDescr.getReadMethod();
					oWriteMethod = oInPDescr.getWriteMethod();
					oOutPropVale[0] = oReadMethod.invoke(oInObject, INPARAM);
				} catch (Exception oEx) {
					// Fatal
					continue;
				}
				try {
					mapOutPropToInProp(oWriteMethod, oOutObject, oOutPropVale);
				} catch (IllegalArgumentException oArgIlEx) {
					bOk = true;
				} catch (Exception oEx) {
					// Fatal
					continue;
				}
				if (bExtended && bOk) {
					try {
						// Converts only when the target type is String or StringBuffer, so an
						// Integer 5 becomes "5"; any other target type leaves the property unset.
						convertType(oWriteMethod, oOutObject, oOutPropVale,oInPDescr.getPropertyType());
					} catch (Exception oEx) {
						// not very serious safe
					}
				}
					continue;
			}	
			// both arrays, we handle them upper bound safe
			if (oInPDescr.getPropertyType().isArray() && oOutPDescr.getPropertyType().isArray() ) {
				// Array to array: the array is first passed as is, and in extended mode it is then
				// converted element by element into the target component type.
				try {
					oReadMethod = oOutPDescr.getReadMethod();
					oWriteMethod = oInPDescr.getWriteMethod();
					oOutPropVale[0] = oReadMethod.invoke(oInObject, INPARAM);
				} catch (Exception oEx) {
					// Fatal
					continue;
				}
				try {
					mapOutPropToInProp(oWriteMethod, oOutObject, oOutPropVale);
				} catch (IllegalArgumentException oArgIlEx) {
					bOk = true;
				} catch (Exception oEx) {
					// Fatal
					continue;
				}
				if (bExtended && bOk) {
					try {
						convertTypeArray(oWriteMethod, oOutObject, oOutPropVale,oInPDescr.getPropertyType().getComponentType());
					} catch (Exception oEx) {
						// not very serious safe
					}
				}
					continue;
			}
			
			// if in components type is array and our out is not, we twist to an array
			if (oInPDescr.getPropertyType().isArray() && !oOutPDescr.getPropertyType().isArray()) {
				try {
					oReadMethod = oOutPDescr.getReadMethod();
					oWriteMethod = oInPDescr.getWriteMethod();
					oOutPropVale[0] = oReadMethod.invoke(oInObject, INPARAM);
					// Scalar source into array target: the value is wrapped in a one-element array
					// of its runtime class, so a source String "a" becomes String[]{"a"}; a null
					// value throws here and the property is skipped.
					Array.set(oInVal=Array.newInstance(oOutPropVale[0].getClass(),1),0,oOutPropVale[0]);
					oOutPropVale[0]=oInVal;
				} catch (Exception oEx) {
					// Fatal
					continue;
				}
				try {
					mapOutPropToInProp(oWriteMethod, oOutObject, oOutPropVale);
				} catch (IllegalArgumentException oArgIlEx) {
					bOk = true;
				} catch (Exception oEx) {
					// Fatal
					continue;
				}
				if (bExtended && bOk) {
					try {
						convertTypeArray(oWriteMethod, oOutObject, oOutPropVale,oInPDescr.getPropertyType().getComponentType());
					} catch (Exception oEx) {
						// not very serious safe
					}
				}
					continue;
			}
			
			// if out components type is array and in is not, we just ignore. 
			if (!oInPDescr.getPropertyType().isArray() && oOutPDescr.getPropertyType().isArray()) {
				continue;
			}
		}
	}
	
	private Map getOutputBeanReadInfo(Object oBean, PropertyDescriptor[] oPropDesc) {
		// The cache key is the class only, so the map built on the first call for a class is
		// reused for every later call with that class.
		if (!_hmBeanMeta.containsKey(oBean.getClass())) {
			Map oOutMap = new HashMap();
			for (int i=0;i<oPropDesc.length;i++) {
				if (oPropDesc[i].getReadMethod()!=null) {
					oOutMap.put(oPropDesc[i].getName(),oPropDesc[i]);
				}
			}
			_hmBeanMeta.put(oBean.getClass(), oOutMap);
			return oOutMap;	
		} else {
			return (Map) _hmBeanMeta.get(oBean.getClass());
			
		}
	}
	
	private Map getInputBeanWriteInfo(Object oBean, PropertyDescriptor[] oPropDesc) {
		if (!_hmBeanWriteMeta.containsKey(oBean.getClass())) {
			Map oInMap = new HashMap();
			for (int i=0;i<oPropDesc.length;i++) {
				if (oPropDesc[i].getWriteMethod()!=null) {
					oInMap.put(oPropDesc[i].getName(),oPropDesc[i]);
				}
			}
			_hmBeanWriteMeta.put(oBean.getClass(), oInMap);
			return oInMap;
		} else {
			return (Map) _hmBeanWriteMeta.get(oBean.getClass());
		}
	}
	
	/**
	 * Without a name list every writable target property is visited, in HashMap key order.
	 */
	private Iterator getInputScope(Map oInMap,List oInNameList) {
		Iterator oInIter = null;
		if (oInNameList==null) {
			oInIter = oInMap.keySet().iterator();
		} else {
			oInIter = oInNameList.iterator();
		}
		return oInIter;
	}
			
	/**
	 * The single-element array is the setter's argument list.
	 */
	private void mapOutPropToInProp( Method oWriteMethod, Object oOutObject, Object[] oOutPropVale) throws Exception{
		oWriteMethod.invoke(oOutObject,oOutPropVale);
	}
	
	/**
	 * Classes are compared by identity with those loaded in the constructor.
	 */
	private void convertType( Method oWriteMethod, Object oOutObject, Object[] oOutPropVale, Class oInPropClass) throws Exception{
		if (oInPropClass== _oStrClass) {
			oOutPropVale[0]= oOutPropVale[0].toString();
		} else if (oInPropClass== _oSbClass) {
			oOutPropVale[0]= new StringBuffer(oOutPropVale[0].toString());
		} else {
			return;
		}
		oWriteMethod.invoke(oOutObject,oOutPropVale);
	}
	
	private void convertTypeArray( Method oWriteMethod, Object oOutObject, Object[] oOutPropVale, Class oInPropCompCls) throws Exception{
		
		Object oCompVals = null;
		Object oCmpVal=null;
		//  Safe depending out properties length
		int iLen = Array.getLength(oOutPropVale[0]);
		oCompVals = Array.newInstance(oInPropCompCls, iLen);
		
		for (int i=0;i<iLen;i++) {
			if (oInPropCompCls== _oStrClass) {
				oCmpVal = (Object)(Array.get(oOutPropVale[0],i).toString());
				Array.set(oCompVals,i,oCmpVal);
			} else if (oInPropCompCls== _oSbClass) {
				oCmpVal = (Object) new StringBuffer(Array.get(oOutPropVale[0],i).toString());
				Array.set(oCompVals,i,oCmpVal);
			} else {
				// Any other component type returns at the first element without calling the
				// setter; an empty source array skips the loop and writes an empty array of the
				// target component type.
				return;
			}
		}
		oOutPropVale[0]=oCompVals;
		oWriteMethod.invoke(oOutObject,oOutPropVale);
	}
	
	 /**
	  * Class objects for String and StringBuffer, set in the constructor and used as the only
	  * conversion targets.
	  */
	 private Class _oStrClass = null;
	 private Class _oSbClass = null;
	 /**
	  * Per-instance caches from bean class to its name-to-descriptor map, for readable and
	  * writable properties respectively.
	  */
	 private Map _hmBeanMeta = Collections.synchronizedMap(new HashMap());
	 private Map _hmBeanWriteMeta = Collections.synchronizedMap(new HashMap());
	

	public BeanIOMapper() {
		super();
		try {
			_oStrClass = Class.forName("java.lang.String");
			_oSbClass = Class.forName("java.lang.StringBuffer");
		} catch (ClassNotFoundException oEx) {
			// not possible
		}
	}

}
