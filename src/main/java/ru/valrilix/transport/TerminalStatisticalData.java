package ru.valrilix.transport;

import java.io.Serializable;

import ru.valrilix.network.XMLInputStream;

/**
 * Serializable per-terminal statistics read from one XML element's attributes. Counters and
 * uptimes are stored as ints, and the time-to-service estimates are kept as raw strings.
 */
public class TerminalStatisticalData implements Serializable{
	
	private static final long serialVersionUID = 45L;
	
	public TerminalStatisticalData(XMLInputStream xml) {
		// Absent integer attributes default to -1, so -1 stands for a missing attribute as well as
		// a reported -1.
		agtId = xml.getIntValue("agtId", -1);
		billsPerPay = xml.getIntValue("billsPerPay", -1);
		paysPerHour = xml.getIntValue("paysPerHour", -1);
		progUpTime = xml.getIntValue("progUpTime", -1);
		systemUpTime = xml.getIntValue("systemUpTime", -1);
		timeToCashinFull = xml.getAttributeValue("timeToCashinFull");
		timeToCashinService = xml.getAttributeValue("timeToCashinService");
		timeToPrinterPaperOut = xml.getAttributeValue("timeToPrinterPaperOut");
		timeToPrinterService = xml.getAttributeValue("timeToPrinterService");
		trmId = xml.getIntValue("trmId", -1);
		// The card reader counters read capitalized attribute names and default to 0 instead of
		// -1. A missing attribute therefore cannot be told apart from a zero count.
		cardReaderUsedHour = xml.getIntValue("CardReaderUsedHour", 0);
		cardReaderUsedDay = xml.getIntValue("CardReaderUsedDay", 0);
	}
	
	public int agtId;
	public int billsPerPay;
	public int paysPerHour;
	public int progUpTime;
	public int systemUpTime;
	public String timeToCashinFull;
	public String timeToCashinService;
	public String timeToPrinterPaperOut;
	public String timeToPrinterService;
	public int trmId;
	public int cardReaderUsedHour;
	public int cardReaderUsedDay;
}
