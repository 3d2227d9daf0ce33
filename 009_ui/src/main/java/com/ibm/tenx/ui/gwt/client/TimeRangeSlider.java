package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * A range slider for selecting a time range.
 */
public class TimeRangeSlider extends DateRangeSlider
{

   private String _id;
   
   private int _oldValueHourMax = -1;
   private int _oldValueMinMax = -1;
   private int _oldValueHourMin = -1;
   private int _oldValueMinMin = -1;

   public TimeRangeSlider(ComponentValues value)
   {
      super(value);
   }

   /**
    * The id is kept in a field; the id initSlider passes to init comes from the element itself.
    */
   @Override
   public void setId(String id)
   {
      _id = id;
   }

   @Override
   public void onLoad()
   {
      super.onLoad();
   }

   @Override
   public String getId()
   {
      return _id;
   }

   @Override
   public void onUnload()
   {
      // Cleanup uses this widget's element.
      super.onUnload(this.getElement());
   }

   @Override
   public void onSliderReady()
   {
      // The element is initialised before the slider is created on it.
      super.initElement(this.getElement());
      super.createSlider(this.getElement());
   }

   @SuppressWarnings("boxing")
   @Override
   public void set(Property property, Value value)
   {
      Object nativeValue = ValueUtil.toNative(value);

      // Bounds, values, scale, hour limits, locale and format are stored for initSlider to read
      // when the slider is created, not applied to a live slider.
      if( property == Property.BOUNDS_MAX_HOUR || property == Property.BOUNDS_MAX_MIN )
      {
         super.storeProperty(property, nativeValue);
      }
      else if( property == Property.BOUNDS_MIN_HOUR || property == Property.BOUNDS_MIN_MIN )
      {
         super.storeProperty(property, nativeValue);
      }
      else if( property == Property.VALUE_MAX_HOUR || property == Property.VALUE_MAX_MIN )
      {
         super.storeProperty(property, nativeValue);
      }
      else if( property == Property.VALUE_MIN_HOUR || property == Property.VALUE_MIN_MIN )
      {
         super.storeProperty(property, nativeValue);
      }
      else if( property == Property.SCALE_INTERVAL_HOURS || property == Property.SCALE_INTERVAL_MINUTES )
      {
         super.storeProperty(property, nativeValue);
      }
      else if( property == Property.MAX_HOURS || property == Property.MIN_HOURS )
      {
         super.storeProperty(property, nativeValue);
      } 
      else if( property == Property.LOCALE || property == Property.FORMAT )
      {
         super.storeProperty(property, nativeValue);
      }
      else
      {
         // Every other property uses the date range slider's handling.
         super.set(property, value);
      }
   }
   
   /**
    * Values are minutes since midnight (hour * 60 + minute, e.g. 13:30 gives 810). -1 marks that
    * no value has been seen yet for that thumb.
    */
   @Override
   protected void upDateValue(Property prop, int value)
   {
      // The first value is only recorded; later values are sent only when they differ from the previous one.
      if( prop == Property.VALUE_MAX_HOUR )
      {
         // The first report per thumb is the slider's initial position and is only recorded, so
         // loading the slider sends no update.
         if( _oldValueHourMax == -1 )
         {
            _oldValueHourMax = value;
         }
         else if( _oldValueHourMax != value )
         {
            _oldValueHourMax = value;
            updateProperty(prop, WidgetUtil.getValue(value));
         }
      }
      else if( prop == Property.VALUE_MAX_MIN )
      {
         if( _oldValueMinMax == -1 )
         {
            _oldValueMinMax = value;
         }
         else if( _oldValueMinMax != value )
         {
            _oldValueMinMax = value;
            updateProperty(prop, WidgetUtil.getValue(value));
         }
      }
      else if( prop == Property.VALUE_MIN_HOUR )
      {
         if( _oldValueHourMin == -1 )
         {
            _oldValueHourMin = value;
         }
         else if( _oldValueHourMin != value )
         {
            _oldValueHourMin = value;
            updateProperty(prop, WidgetUtil.getValue(value));
         }
      }
      else if( prop == Property.VALUE_MIN_MIN )
      {
         if( _oldValueMinMin == -1 )
         {
            _oldValueMinMin = value;
         }
         else if( _oldValueMinMin != value )
         {
            _oldValueMinMin = value;
            updateProperty(prop, WidgetUtil.getValue(value));
         }
      }
   }

   /**
    * The callback is global on jqrangesliders, so the most recently initialised slider's callback
    * replaces any earlier one.
    */
   @Override
   protected native JavaScriptObject initSlider(Element elem) /*-{
        var isActionFired = false;
        var instance = this;
       
       $wnd.jqrangesliders._callbackFunction = function (result) {
           result.jsv = instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getJSValue(Ljava/lang/String;Ljava/lang/String;)(result.prop,"" + result.hour + "-" + result.min);
           instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::upDateValue(Lcom/ibm/tenx/ui/gwt/shared/property/Property;I)(result.vprop,result.min + (60 * result.hour));
           isActionFired = false;
       };
       
       var options = instance.@com.ibm.tenx.ui.gwt.client.DateRangeSlider::getOptions()();
       
       var maxHourBounds =  parseInt(instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getJSValue(Ljava/lang/String;Ljava/lang/String;)('maxHourBounds',"23"));    
       
       var maxMinBounds =  parseInt(instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getJSValue(Ljava/lang/String;Ljava/lang/String;)('maxMinBounds',"59"));
       var minHourBounds =  parseInt(instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getJSValue(Ljava/lang/String;Ljava/lang/String;)('minHourBounds',"0"));
       var minMinBounds =  parseInt(instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getJSValue(Ljava/lang/String;Ljava/lang/String;)('minMinBounds',"0"));
       var maxHourValue =  parseInt(instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getJSValue(Ljava/lang/String;Ljava/lang/String;)('maxHourValue',"23"));
       var maxMinValue =  parseInt(instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getJSValue(Ljava/lang/String;Ljava/lang/String;)('maxMinValue',"0"));
       var minHourValue =  parseInt(instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getJSValue(Ljava/lang/String;Ljava/lang/String;)('minHourValue',"0"));
       var minMinValue =  parseInt(instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getJSValue(Ljava/lang/String;Ljava/lang/String;)('minMinValue',"0"));
       var scaleIntervalHours = instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getJSValue(Ljava/lang/String;Ljava/lang/String;)('scaleIntervalHours',"1");
       var scaleIntervalMinutes = instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getJSValue(Ljava/lang/String;Ljava/lang/String;)('scaleIntervalMinutes',"0");
       if( scaleIntervalMinutes != 0)
       {
           scaleIntervalMinutes = 60 / scaleIntervalMinutes;
       }
       else
       {
          scaleIntervalMinutes = 1;
       }
       
       var interval = scaleIntervalHours * scaleIntervalMinutes;
       
       var minDate = new Date(2011, 0, 1, parseInt(instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getMinHourValue()(), 10), instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getMinMinValue()(), 0, 0);
       var maxDate = new Date(2011, 0, 1, parseInt(instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getMaxHourValue()(), 10), instance.@com.ibm.tenx.ui.gwt.client.TimeRangeSlider::getMaxMinValue()(), 0, 0);
       
       // locale and format are the fields storeProperty wrote; format "hms" adds seconds
       var locale = elem["locale"] || "";
       var seconds = elem["format"] == "hms";

       var selectedMinDate;
       var selectedMaxDate;

       var getSelectedMinMax = (function(selMinDate, selMaxDate) {
           return function() {
               return {
                   min: selMinDate,
                   max: selMaxDate
               };
           }
       })(selectedMinDate, selectedMaxDate);

       return $wnd
               .init(elem.id, minDate, maxDate, scaleIntervalHours, interval, getSelectedMinMax, minHourValue, minMinValue,
               maxHourValue, maxMinValue, minHourBounds, minMinBounds, maxHourBounds, maxMinBounds, seconds ? "H:i:s" : "H:i",
               seconds ? "h:mm:ss tt" : "h:mm tt", locale, $wnd.jqrangesliders._callbackFunction);
   }-*/;
}
