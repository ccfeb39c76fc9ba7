/*
 * Extends ReqProcess with one public long id and nothing else.
 */
package ru.valrilix.transport;

public class ZReportParams extends ReqProcess
{
   private static final long serialVersionUID = 1;
   public long id;
}
