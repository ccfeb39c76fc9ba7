/*
 * Holds the hardware and software report of one terminal, read from XML attributes in the
 * constructor. Text attributes are kept as XMLInputStream returns them, integers fall back to the
 * given defaults, and lastPaymentTime is converted from ISO text by TimeUtils. TerminalView
 * accepts the object by trmId, uses CashInCapacity for its fill percentage and copies wdtVersion.
 */
package ru.valrilix.transport;

import java.io.Serializable;

import ru.valrilix.network.XMLInputStream;
import ru.valrilix.utils.TimeUtils;

public class TerminalsSettings
implements Serializable
{
   private static final long serialVersionUID = 45L;

   public String BrowserVersion;
   public String CardReaderModel;
   public String CashInModel;
   public String ClientSoftware;
   public String FlashVersion;
   public int HddSmartAttributeId;
   public String HddSmartAttributeThresholdValue;
   public String HddSmartAttributeValue;
   public int HddStatus;
   public String HddTemperature;
   public String HddFactoryNumber;
   public String HddModel;
   public String InterfaceVersion;
   public String ModemModel;
   public String OsVersion;
   public String PrinterModel;
   public String cashRegisterSerial;
   public String ScreenResolution;
   public int agtId;
   public String dataReceived;
   public String dataSent;
   public long lastPaymentTime;
   public int trmId;
   /**
    * 0 means no known capacity: TerminalView then skips its percentage fill test and reports 0
    * percent.
    */
   public int CashInCapacity;
   
   public String MobileOperatorId;
   
   public String wdtVersion;
   
   public TerminalsSettings(XMLInputStream xml)
   {
      BrowserVersion                 = xml.getAttributeValue("BrowserVersion");
      CardReaderModel                = xml.getAttributeValue("CardReaderModel");
      CashInModel                    = xml.getAttributeValue("CashInModel");
      ClientSoftware                 = xml.getAttributeValue("ClientSoftware");
      FlashVersion                   = xml.getAttributeValue("FlashVersion");
      // Defaults are 0 for this id and for CashInCapacity, and -1 for HddStatus, agtId and trmId.
      HddSmartAttributeId            = xml.getIntValue("HddSmartAttributeId", 0);
      HddSmartAttributeThresholdValue= xml.getAttributeValue("HddSmartAttributeThresholdValue");
      HddSmartAttributeValue         = xml.getAttributeValue("HddSmartAttributeValue");
      HddStatus                      = xml.getIntValue("HddStatus", -1);
      HddTemperature                 = xml.getAttributeValue("HddTemperature");
      HddFactoryNumber               = xml.getAttributeValue("HddFactoryNumber");
      HddModel                       = xml.getAttributeValue("HddModel");
      InterfaceVersion               = xml.getAttributeValue("InterfaceVersion");
      ModemModel                     = xml.getAttributeValue("ModemModel");
      OsVersion                      = xml.getAttributeValue("OsVersion");
      PrinterModel                   = xml.getAttributeValue("PrinterModel");
      cashRegisterSerial             = xml.getAttributeValue("cashRegisterSerial");
      ScreenResolution               = xml.getAttributeValue("ScreenResolution");
      agtId                          = xml.getIntValue("agtId",-1);

      dataReceived                   = xml.getAttributeValue("dataReceived");
      dataSent                       = xml.getAttributeValue("dataSent");
      // What a missing attribute turns into here depends on TimeUtils.parseISOTime.
      lastPaymentTime                = TimeUtils.parseISOTime(xml.getAttributeValue("lastPaymentTime"));

      // TerminalView.setSettings compares this with the view's id and ignores settings that do not
      // match, so an absent value (-1) fits no view with a positive id.
      trmId                          = xml.getIntValue("trmId",-1);
      CashInCapacity                 = xml.getIntValue("CashInCapacity",0);
      
      MobileOperatorId               = xml.getAttributeValue("MobileOperatorId");
      wdtVersion                     = xml.getAttributeValue("wdtVersion");
   }
}
