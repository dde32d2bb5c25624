package jp.co.velralio.dsdk.document.common.print.attribute.standard;

import jp.co.velralio.dsdk.document.common.DocAttribute;
import jp.co.velralio.dsdk.document.common.EnumSyntax;
import jp.co.velralio.dsdk.document.common.print.attribute.PrintJobAttribute;
import jp.co.velralio.dsdk.document.common.print.attribute.PrintRequestAttribute;

public abstract class Media
   extends EnumSyntax
   implements DocAttribute, PrintRequestAttribute, PrintJobAttribute {
   /** Constructs a media directly from its enumeration value. * */
   protected Media(int value) {
      super(value);
   }

   /**
    * Returns whether this media equals the given object.
    * <p>
    * Returns <tt>true</tt> if the given object is not null,
    * is an instance of <CODE>Media</CODE>,
    * is of the exact same subclass instance of <CODE>Media</CODE> as this object,
    * and has the same value.
    * Otherwise, returns <tt>false</tt>.
    * <p>
    */
   public boolean equals(Object obj) {
      // Exact class match keeps two different Media subclasses with equal values unequal.
      return obj != null &&
         obj instanceof Media &&
         obj.getClass() == getClass() &&
         ((Media)obj).getValue() == getValue();
   }

   /**
    * Final so every Media subclass shares the one category Media.
    */
   final public Class getCategory() {
	   return Media.class;
   }

   final public String getName() {
	      return "media";
	}
}
