/*
 * Holds a terminal's current status read from one XML element's attributes. The two timestamps are
 * parsed into longs through TimeUtils, and the remaining fields are kept as ints, longs or raw
 * strings. equals compares status fields one by one, treating two null strings as equal.
 */
package ru.valrilix.transport;

import ru.valrilix.network.XMLInputStream;
import ru.valrilix.utils.TimeUtils;

public class TerminalStatus {

	@Override
	public boolean equals(Object o) {
		if (o instanceof TerminalStatus) {
			TerminalStatus t = (TerminalStatus) o;

			// simSerial, wdtVersion and cardReaderStatus are not compared, so two statuses that
			// differ only in these fields are equal.
			return (this.agtId == t.agtId)
					&& (this.lastActivityTime == t.lastActivityTime)
					&& (this.lastPaymentTime == t.lastPaymentTime)
					&& (null == machineStatus ? null == t.machineStatus : machineStatus
							.equals(t.machineStatus))
					&& (null == noteErrorId ? null == t.noteErrorId : noteErrorId
							.equals(t.noteErrorId))
					&& (null == printerErrorId ? null == t.printerErrorId : printerErrorId
							.equals(t.printerErrorId))
					&& (null == simProviderBalance ? null == t.simProviderBalance : simProviderBalance
							.equals(t.simProviderBalance))
					&& (this.signalLevel == t.signalLevel)
					&& (this.trmId == t.trmId)
					&& (null == wdtDoorAlarmCount ? null == t.wdtDoorAlarmCount : wdtDoorAlarmCount
							.equals(t.wdtDoorAlarmCount))
					&& (null == wdtDoorOpenCount ? null == t.wdtDoorOpenCount : wdtDoorOpenCount
							.equals(t.wdtDoorOpenCount))
					&& (this.wdtEvent == t.wdtEvent)
					&& (null == wdtEventText ? null == t.wdtEventText : wdtEventText
							.equals(t.wdtEventText));
		} else {
			return false;
		}
	}

	public TerminalStatus(XMLInputStream xml) {
		agtId = xml.getIntValue("agtId", -1);
		// Timestamps are stored as longs, so equals compares them with == rather than as text.
		lastActivityTime = TimeUtils.parseDateTime(
				xml.getAttributeValue("lastActivityTime"), true);
		lastPaymentTime = TimeUtils.parseDateTime(
				xml.getAttributeValue("lastPaymentTime"), true);
		machineStatus = xml.getAttributeValue("machineStatus");
		// An absent machineStatus becomes an empty string, so it is non-null right after
		// construction.
		if (null == machineStatus) {
			machineStatus = "";
		}
		noteErrorId = xml.getAttributeValue("noteErrorId");
		printerErrorId = xml.getAttributeValue("printerErrorId");
		signalLevel = xml.getIntValue("signalLevel", -1);
		simSerial = xml.getAttributeValue("simSerial");
		simProviderBalance = xml.getAttributeValue("simProviderBalance");
		trmId = xml.getIntValue("trmId", -1);
		wdtDoorAlarmCount = xml.getAttributeValue("wdtDoorAlarmCount");
		wdtDoorOpenCount = xml.getAttributeValue("wdtDoorOpenCount");
		// wdtEvent is read as a long and defaults to -1 when absent.
		wdtEvent = xml.getLongValue("wdtEvent", -1L);
		wdtEventText = xml.getAttributeValue("wdtEventText");
		// This attribute name is capitalized, unlike the other status attributes.
		cardReaderStatus = xml.getAttributeValue("CardReaderStatus");

	}

	public int agtId;
	public long lastActivityTime;
	public long lastPaymentTime;
	public String machineStatus;
	public String noteErrorId;
	public String printerErrorId;
	public int signalLevel;
	public String simSerial;
	public String simProviderBalance;
	public int trmId;
	public String wdtDoorAlarmCount;
	public String wdtDoorOpenCount;
	public long wdtEvent;
	public String wdtEventText;
	/**
	 * The constructor does not set wdtVersion, so it stays null until assigned elsewhere.
	 */
	public String wdtVersion;
	public String cardReaderStatus;
}
