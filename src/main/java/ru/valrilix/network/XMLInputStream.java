package ru.valrilix.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;

/** 
<xmp>
Потоковый парсинг xml. Особенности парсера:
- Только поток
- Ошибки возникают здесь и сейчас
- можно пропускать undefined теги целиком
- автоматический аварийное завершение (может возникнуть при кривом XML)
</xmp>
<flow>
<c>isStartTag(tag)</c> - до первого <b>getXXX()</b><br/>
<c>while(isNotClose(tag))</c><br/>
<c>&nbsp;&nbsp;xxxxxx=getAttributeValue(читать по порядку))</c><br/>
<c>close()</c> - после завершения чтения
</flow>
<xmp>
Пример чтения:
XMLInputStream set=new XMLInputStream(new FileInputStream(new File(file_name)));
set.isStartTag("set");
while(set.isNotClose("set"))
{
boolean xxx="yes".equals(set.getAttributeValue(0)); - или имя если неизвестен порядок
int cost=set.getIntValue("cost",0);
String provider=set.getText();
int tm=set.getDeep();
while(set.isNotClose("set/цена/мна"))
{
String name=set.getName();
String value=set.getText();
}
}
set.close();
</xmp>*/
public final class XMLInputStream 
{
	/** Доп. отладочная информация */
	public static final boolean DEBUG_SYSOUT=true;
	/** начал документ */
	public static final int START_DOCUMENT=0;
	/** конец документ */
	public static final int END_DOCUMENT=1;
	/** начало тега */
	public static final int START_TAG=2;
	/** конец тега */
	public static final int END_TAG=3;
	/** текст внутри тега */
	public static final int TEXT=4;	
	/** Комментарий */
	public static final int COMMENT=5;
	/** Список всех состояний */
	private static final String states[]={"start document","end document","start tag","end tag","text","comment"};
	/**
	 * Message of every IOException and RuntimeException thrown by the parser; callers see only
	 * this text, the original cause is printed by _next().
	 */
	private static final String ILLEGAL_XML="Illegal XML stream";
	
	/** Список всех возможных сущностей для текста */
	private static final Hashtable<String, String> ents=new Hashtable<String, String>(8);

	/**
	 * Only the five predefined XML entities; any other &name; found in text or attribute values is
	 * dropped unless registered with addEntity().
	 */
	static
	{
		ents.put("&gt;",">");
		ents.put("&lt;","<");
		ents.put("&amp;","&");
		ents.put("&apos;","'");
		ents.put("&quot;","\"");
	}

	/** список аттрибутов текущего тега */
	private Stack<String> arr=new Stack<String>();
	/** текущее имя тега */
	private String name;
	/** Стек тегов XML */
	private Stack<String> stack=new Stack<String>();
	/** Поток со всеми входными данными */
	private InputStreamReader is;
	/** текстовое значение */
	private String text;
	/** Признак того, что мы на пустом теге */
	private boolean emptyTag=false;
	/** Индекс для списка аттрибутов */
	private int index=0;
	/** Текущее количество аттрибутов */
	private int count=0;
	/** Текущее состояние обработки */
	private int state=START_DOCUMENT;
	/** Промежуточное хранилище */
	private StringBuffer sb=new StringBuffer(128);
	
	/** Добавить сущность в список. Добавлять нужно тогда, когда появляются новые значения
	 * @param kod То как она выглядит, например &nbsp;
	 * @param value Значение для замены
	 */
	public static void addEntity(String kod,String value)
	{
		// The table is static, so an entity added here applies to every parser instance at once.
		ents.put(kod,value);
	}
	
	/**
	 * @param is Поток
	 * @param _enc Кодировка
	 */
	public XMLInputStream(InputStream is,String _enc)
	{
		// An unsupported encoding name falls back to the platform default charset instead of
		// failing construction.
		try
		{
			this.is=new InputStreamReader(is,_enc);
		}
		catch(Exception e)
		{
			this.is=new InputStreamReader(is);			
		}
	}
	
	/** Поток в кодировке UTF-8
	 * @param is Поток
	 */
	public XMLInputStream(InputStream is)
	{
		this(is,"UTF-8");
	}
	
	/**
	 * With DEBUG_SYSOUT on, control characters below 32 (tabs, newlines) are swallowed and never
	 * reach the parser, and every other character is echoed to stdout.
	 */
	private int read() throws IOException
	{
		while(true)
		{
			int x=is.read();
			if (DEBUG_SYSOUT && x>-1 && x<32)
			{
				if (x==10 || x==13) System.out.println();
				continue;
			}
			if (DEBUG_SYSOUT) System.out.print((char)x);
			return x;
		}
	}
	
	/** Замена сущностей (&xxx;) в строке их значениями */
	private String checkEnts(String inp) throws IOException
	{
		if (inp==null) return null;
		int i=0;
		StringBuffer sb=new StringBuffer();
		while(true)
		{
			// Each '&' must be followed by a ';' somewhere later, otherwise the whole stream is
			// rejected; e.g. "a&lt;b" becomes "a<b", "x&foo;y" becomes "xy".
			int k=inp.indexOf('&',i);
			if (k==-1) break;
			sb.append(inp.substring(i,k));
			int x=inp.indexOf(';',k)+1;
			// indexOf returns -1 when no ';' exists, so x becomes 0, which is never greater than
			// k.
			if (x<=k) throw new IOException(ILLEGAL_XML);
			String nm=ents.get(inp.substring(k,x));
			if (nm!=null) sb.append(nm);
			i=x;
		}
		sb.append(inp.substring(i));
		return sb.toString();
	}
	
	/** Добавление аттрибута к текущему тегу. функция для внутреннего пользования! */
	private void addAttr(String name,String value) throws IOException
	{
		// index counts stack slots, two per attribute, so the attribute count is index/2.
		index+=2;
		arr.push(name); arr.push(checkEnts(value));		
	}
	
	/** установка тега */
	private void setName(String name) throws IOException
	{
		this.name=name;
		stack.push(name);
	}
	
	/** парсинг end_tag */
	private int parseEndTag() throws IOException
	{
		text=null;
		readUntil('>');
		// The closing name must match the innermost open tag, otherwise the document is treated as
		// malformed.
		if (!stack.pop().equals(name=sb.toString())) throw new IOException(ILLEGAL_XML);
		state=END_TAG;
		return END_TAG;
	}
	
	/** чтение со stream-а в sb до появления chr */
	private void readUntil(int chr) throws IOException
	{
		sb.setLength(0);
		while(true)
		{
			int i=read();
			if (i==-1 || i==chr) return;
			sb.append((char)i);
		}
	}
	
	/** парсинг комментария */
	private int parseComment(int first) throws IOException
	{
		readUntil('>');
		// Rebuilds the whole construct with its '<' and '>' so getText() returns it as read; it
		// ends at the first '>', so a comment containing '>' is cut short.
		sb.insert(0,(char)first).insert(0,'<').append('>');
		text=sb.toString();
		state=COMMENT;
		return COMMENT;
	}
	
	/** парсинг start_tag */
	private int parseStartTag(int first) throws IOException
	{								
		while(true)
		{
			int k=read();
			if (k==-1) return closeXML();
			// The tag name ends at '/', '>' or a single space; a tab or newline is not a separator
			// here.
			if (k=='/' || k=='>' || k==' ')
			{
				setName(sb.toString());
				int endValue='\0',i=k;
				if (i==' ') 
				{
					boolean isName=true,gap=false;
					String name=null;
					sb.setLength(0);
					text=null;
					while(true)
					{
						i=read();
						if (i==-1) 
						{
							count=index>>1;
							break;
						}
						if (isName && i=='=')
						{ 
							isName=false;
							gap=false;
							name=sb.toString(); 
							sb.setLength(0); 
							// The character right after '=' is taken as the quote, and the value
							// runs until the same character appears again.
							endValue=read();
							continue;
						}
						if (!isName && i==endValue)
						{
							isName=true;
							addAttr(name,sb.toString());
							sb.setLength(0);
							continue;
						}
						if (isName && i==' ')
						{
							// Spaces may stand before '=', e.g. "a =...", but a space inside a name,
							// e.g. "a b=...", is rejected.
							if (sb.length()!=0) gap=true;
							continue;
						}
						if (isName && (i=='/' || i=='>'))
						{
							count=index>>1;
							break;
						}
						if (isName && gap) throw new IOException(ILLEGAL_XML);
						sb.append((char)i); 							
					}				
				}
				
				// Это "/" но не пустой тэг
				if (i=='/' && !emptyTag) { emptyTag=true; read(); }
				// state is still START_TAG, set by _next() before this call.
				return state;
			}
			sb.append((char)k); 
		}											
	}
	
	/** парсинг текста */
	private int parseText(int first) throws IOException
	{
		readUntil('<');
		sb.insert(0,(char)first);
		text=checkEnts(sb.toString().trim());
		state=TEXT;
		return TEXT;
	}
	
	/** Завершение парсинга */
	private int closeXML()
	{
		text=name=null;
		arr.removeAllElements();
		stack.removeAllElements();
		sb.setLength(0);
		try { is.close(); } catch(Exception e){}
		state=END_DOCUMENT;
		return END_DOCUMENT;
	}
	
	/** основная функция парсинга. Непосредственно читает поток */
	private int _next() 
	{
		int result=TEXT;
		try
		{
			index=0;
			count=0;
			arr.removeAllElements();
			// An empty tag yields two synthetic steps: first TEXT with null text, then END_TAG,
			// which pops the name pushed by setName().
			if (emptyTag)
			{
				if (state==START_TAG)
				{
					text=null;
					state=TEXT;
				}
				else
				{
					emptyTag=false;
					stack.pop();
					result=END_TAG;
					state=END_TAG;
				}
				return result;
			}
			int i;
			// Skips whitespace and all control characters before the next token.
			do i=read(); while(i<0x21 &&  i!=-1);
			// After a TEXT token the next construct must be a closing tag, because readUntil('<')
			// already consumed the '<'; mixed content such as text followed by a child tag is not
			// supported.
			if (state==TEXT) return parseEndTag();
			int k;
			sb.setLength(0);
			if (i==-1) return closeXML();
			if (i=='<') 
			{
				state=START_TAG;
				sb.append((char)(k=read()));
				if (k=='/') return parseEndTag(); else
				if (k=='?' || k=='-' || k=='!') return parseComment(k); else
				return parseStartTag(k); 
			}
			return parseText(i);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Every parse error is rethrown unchecked, so callers of isNotClose() and getText()
			// get a RuntimeException rather than an IOException.
			throw new RuntimeException(ILLEGAL_XML);
		}		
	}	
	
	/** вернуть текстовое имя состояния, для отладки */
	public String getStateName()
	{
		return states[state];
	}	
	
	/** вернуть текущее состояние обработки</br> */
	public int getState()
	{
		return state;
	}
	
	/** вернуть имя текущего тега
	 * @return Имя текущего тега
	 */
	public String getName()
	{
		return name;
	}
	
	/** вернуть связанный тексты с текущем тегом
	 * @return Внутренний текст до следующего тега
	 */
	public String getText()	
	{
        // Advances the stream once, so getText() must be called right after the start tag and
        // before reading the next sibling.
        if (state==START_TAG) 
            _next();
		return text;
	}
	
	/** Читает поток до закрытия указанного тега.
	 * @param tagName До какого приостановить чтение
	 * @return true, если получить сообщение с тегом.
	 */
	public boolean isNotClose(String tagName)
	{
		_next();
		// Also stops at END_DOCUMENT, so an unclosed tag ends the loop instead of spinning
		// forever.
		return !(state==END_DOCUMENT || (state==END_TAG && tagName.equals(name)));
	}
	
	/** Указан тег равен текущему
	 * @param tagName Проверяемый тег 
	 * @return true - Он на текущем тэге
	 */
	public boolean isStartTag(String tagName)
	{
		 return state==START_TAG && tagName.equals(name);		
	}
	
	/** функция парсинга овбертка для getAttributeValue() & getAttributeName()
	 * @param index Номер аттрибута
	 * @param value true - если нам нужно значение
	 * @return - или само значение или имя
	 */
	private String getAttr(int index,boolean value)
	{
		// Returns null for an index past the last attribute; a negative index is not checked.
		if ((index<<1)>=this.index) return null;
		return arr.elementAt((index<<1)+(value?1:0));
	}
	
	/** Вернуть значение указанного аттрибута тега
	 * @param index Номер аттрибута по порядку из тега
	 * @return Значение аттрибута
	 */
	public String getAttributeValue(int index)
	{
		return getAttr(index,true);
	}
	
	/** Вернуть имя по его порядку
	 * @param index Номер аттрибута 
	 * @return Значение аттрибута
	 */
	public String getAttributeName(int index)
	{
		return getAttr(index,false);
	}
	
	/** Вернуть значение аттрибута о которого известно лишь его имя
	 * @param name Имя аттрибута которое надо вернуть
	 * @return Значение первого совпавшего
	 */
	public String getAttributeValue(String name)
	{
		String s=null;
		if (name!=null)
		{
			// имена лежат на чётных позициях, значения - на нечётных
			for (int i=0;i+1<arr.size();i+=2)
			{
				if (name.equals(arr.elementAt(i)))
				{
					s=arr.elementAt(i+1);
					break;
				}
			}
		}
		return s;
	}
	
	/** Вернуть количество аттрибутов текущего тега
	 * @return Количество аттрибутов
	 */
	public int getAttrCount() 
	{
		return count;
	}	
		
	/** Вернуть глубина вложения ат.
	 * @return Уровень отступа вложеных тегов
	 */
	public int getDeep()
	{
		return stack.size();
	}
	
	/** Вернуть аттрибут как число
	 * @param atr Имя аттрибута
	 * @param def Значение по умолчанию
	 * @return Его числовое значение
	 */
	public int getIntValue(String atr,int def)
	{
		return (int)getLongValue(atr,def);
	}	
		
	/** Вернуть аттрибут как число long!
	 * @param atr Имя аттрибута
	 * @param def Значение по умолчанию
	 * @return Его числовое значение
	 */
	public long getLongValue(String atr,long def) 
	{
		// A missing or non-numeric attribute returns def; getIntValue() truncates a value outside
		// int range to its low 32 bits.
		try { def=Long.parseLong(getAttributeValue(atr)); } catch(Exception e){};
		return def;
	}	
	
	/** Закрыть парсинг */
	public void close()
	{
		try {is.close();} catch(Exception e){};
	}
}
