/*
 * Holds the cash of one terminal parsed from XML: the constructor reads the id and agent
 * attributes, then one Currency per "currency" element until the "terminal" element closes, and
 * the methods total over that list.
 */
package ru.valrilix.transport;

import java.io.Serializable;
import java.util.Vector;

import ru.valrilix.network.XMLInputStream;

public class TerminalsCash implements Serializable
{
   private static final long serialVersionUID = 45L;

   public int id;
   public int agent;
   public Vector<Currency> currs = new Vector<Currency>();
   
   public TerminalsCash(XMLInputStream xml)
   {
      // A missing attribute gives -1.
      id = xml.getIntValue("id",-1);
      agent = xml.getIntValue("agent",-1);
      while(xml.isNotClose("terminal"))
      {
         if(xml.isStartTag("currency"))
         {
            currs.addElement(new Currency(xml));
         }
      }
   }
   
   public int getNotesCount()
   {
      int cnt = 0;
      for(int i=0; i<currs.size(); ++i)
         cnt += currs.elementAt(i).notesCount;
      return cnt;
   }
   
   public int getMaxIndex()
   {
      long max = 0;
      // Finds the currency with the largest positive total; ties keep the first, and an empty list
      // or all totals at or below 0 give index 0.
      int imax = 0;
      for(int i=0; i<currs.size(); ++i)
      {
         if(max< currs.elementAt(i).getCommonSumm())
         {
            imax = i;
            max = currs.elementAt(imax).getCommonSumm();
         }
      }
      return imax;
   }
   
   public boolean isEmpty()
   {
      // Adds coins and notes over all currencies, so an empty list counts as empty.
      int cnt = 0;
      try{
         for(int i=0; i<currs.size(); ++i)
            cnt += currs.elementAt(i).coinsCount;
      
         for(int i=0; i<currs.size(); ++i)
            cnt += currs.elementAt(i).notesCount;
      }catch(Exception e){}
      return cnt == 0;
   }
}
