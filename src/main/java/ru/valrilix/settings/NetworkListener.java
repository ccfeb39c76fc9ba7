/*
 * Declares one callback per kind of server response, each receiving a single object from the
 * transport package, plus onError for a numeric code with its text. An implementation must provide
 * every method. List-like results such as found payments and cashouts arrive one object per call,
 * so a listener that collects them has to accumulate them across calls.
 */
package ru.valrilix.settings;

import ru.valrilix.transport.AgentInfo;
import ru.valrilix.transport.AsyncQuery;
import ru.valrilix.transport.Balance;
import ru.valrilix.transport.Cashout;
import ru.valrilix.transport.FoundPayment;
import ru.valrilix.transport.PersonInfo;
import ru.valrilix.transport.ProviderInfo;
import ru.valrilix.transport.ResultCode;
import ru.valrilix.transport.SubAgent;
import ru.valrilix.transport.Terminal;
import ru.valrilix.transport.TerminalInfo;
import ru.valrilix.transport.TerminalStatisticalData;
import ru.valrilix.transport.TerminalStatus;
import ru.valrilix.transport.TerminalsCash;
import ru.valrilix.transport.TerminalsSettings;

/**
 * Интерфейс, который должен реализовывать каждый класс - слушатель сети
 */

public interface NetworkListener {

    /**
      * Обрабатывает информацию о балансе
      */
    public abstract void onBalance(Balance balance);

    /**
     * Обрабатывает информацию о терминале
     */
    public abstract void onTerminal(Terminal terminal);


    /**
     * Обрабатывает ошибку,вернувшуюся от сервера
     */
    public abstract void onError(int error_code,String err);

    /**
     * Обрабатывает код результата, вернувшийся от сервера
     */
    public abstract void onResultCode(ResultCode resultCode);


    /**
      * Обрабатывает информацию о состоянии терминала
      */
    public abstract void onTerminalStatus(TerminalStatus status);
    /**
     * Receives statistics as a TerminalStatisticalData, separate from onTerminalStatus, which
     * takes a TerminalStatus.
     */
    public abstract void onTerminalStatisticalData(TerminalStatisticalData terminalStatus);
    public abstract void onTerminalsCash(TerminalsCash data);
    public abstract void onTerminalsSettings(TerminalsSettings settings);
    public abstract void onTerminalInfo(TerminalInfo terminalInfo);
    public abstract void onPersonInfo(PersonInfo info);
    public abstract void onSubagent(SubAgent subagent);
    public abstract void onProvider(ProviderInfo provider);
    public abstract void onAgentInfo(AgentInfo agentInfo);
    /**
     * Called with one FoundPayment at a time, the same type that LastResults.onPayment appends to
     * its list.
     */
    public abstract void onFindPayment(FoundPayment fp);
    public abstract void onAsync(AsyncQuery async);
    /**
     * Called with one Cashout per call, matching what LastResults.onCashout adds.
     */
    public abstract void onCashouts(Cashout c);
}
