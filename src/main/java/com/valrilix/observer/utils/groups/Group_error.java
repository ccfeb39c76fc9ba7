/*
 * Group of signalling terminals, counted only when printer or note-validator conditions apply,
 * depending on two switches read from Safe at each check.
 */
package com.valrilix.observer.utils.groups;

import com.valrilix.observer.App;
import com.valrilix.observer.R;

import java.util.Vector;

import ru.valrilix.settings.Safe;
import ru.valrilix.transport.TerminalView;

public class Group_error extends Group
{
	private boolean useEmptyPrinter;
	private boolean useEmptyValidator;

	@Override
	public int getNameId()
	{
		return R.string.OG13;
	}
	
	@Override
	public int getSafeId()
	{
		return Safe.SHOW_GROUP_OG13;
	}
	
	/**
	 * True when getPrinterError() is null or the configured printer model equals "Empty Printer".
	 * Any exception, such as missing settings, yields false.
	 */
	private boolean isEmptyPrinter(TerminalView tv)
	{
		try
		{
			if (tv.getPrinterError() == null || "Empty Printer".equals(tv.getSettings().PrinterModel))
				return true;
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Same test for the note validator: true on a null note error or the "Empty validator" model.
	 * An exception yields false.
	 */
	private boolean isEmptyValidator(TerminalView tv)
	{
		try
		{
			if (tv.getNoteError() == null || "Empty validator".equals(tv.getSettings().CashInModel))
				return true;
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	@Override
	protected void check(Vector<TerminalView> src)
	{
		// The switches are re-read on every check, so changes in Safe take effect on the next
		// refresh.
		Safe sf = App.getInstance().getSafe();
		useEmptyPrinter = sf.getBooleanById(Safe.SHOW_PRINTER_ERRORS);
		useEmptyValidator = sf.getBooleanById(Safe.SHOW_NOTES_ERRORS);

		dst.clear();
		for (int i=0;i<src.size();i++)
		{
			TerminalView trm = src.elementAt(i);
			// A terminal must signal first; with both switches off, the group stays empty.
			if (trm.isSignal())
			{
				if ((useEmptyPrinter && isEmptyPrinter(trm))	//использовать пустой принтер как ошибку
						|| (useEmptyValidator && isEmptyValidator(trm))) //использовать пустой валидатор как ошибку
				dst.addElement(trm);
			}
		}
		qsortc();
	}
}
