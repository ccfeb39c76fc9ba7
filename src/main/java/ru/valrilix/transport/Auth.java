/*
 * Holds one set of credentials (login, hashed password, terminal) plus alias, agent data and spare
 * fields, and is Serializable for storage. equals and hashCode use only the three credential
 * strings. The id kept in reservedInt2 is drawn from the application's store at construction and
 * travels with copyFrom.
 */
package ru.valrilix.transport;

import java.io.Serializable;

import ru.valrilix.settings.App;

public class Auth implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String 	alias;
	public String 	login;
	public String 	md5pass;
	public String 	terminal;
	public boolean	active;
	public int agentId;
	public String agentName;
	
	public int reservedInt1;
	public int reservedInt2;
	public String reservedString1;
	public String reservedString2;
	public boolean reservedBoolean;
	
	public Auth(	String 	login,
					String 	md5pass,
					String terminal){
		this.login=login;
		this.md5pass=md5pass;
		this.terminal=terminal;
		this.active=true;
		// Every new Auth draws a fresh id, even one that equals an existing Auth.
		reservedInt2=App.getInstance().getSafe().getNextAuthId();
	}
	
	public int getId(){
		return reservedInt2;
	}
	/**
	 * Хэш
	 */
	@Override
	public int hashCode() {
		// Agrees with equals: the same login, password and terminal give the same concatenation
		// and hash; a null field enters the string as the text null.
		return (login+md5pass+terminal).hashCode();
	}
	/**
	 * Эквиваленты
	 */
	@Override
	public boolean equals (Object obj){
		// alias, active, agent fields and the id are ignored, so two Auths with different ids can
		// be equal.
		if (obj instanceof Auth) return obj!=null 
										&& ((Auth)obj).login!=null && ((Auth)obj).md5pass!=null  && ((Auth)obj).terminal!=null
										&& ((Auth)obj).login.equals(login) && ((Auth)obj).md5pass.equals(md5pass) && ((Auth)obj).terminal.equals(terminal); 
		else return false;
	}
	
	/**
	 * Копирует поля из другой авторизации
	 * @param the
	 */
	public void copyFrom(Auth the){
		// A null source leaves every field untouched.
		if (the==null) return;
		alias		=the.alias;
		login		=the.login;
		md5pass		=the.md5pass;
		terminal	=the.terminal;
		active		=the.active;
		agentId		=the.agentId;
		agentName	=the.agentName; 
				
		reservedInt1	=the.reservedInt1;
		// The id is copied too, so both objects then report the same getId.
		reservedInt2	=the.reservedInt2;
		reservedString1	=the.reservedString1;
		reservedString2	=the.reservedString2;
		reservedBoolean	=the.reservedBoolean;
	}
	
	@Override
	public String toString(){
		// A null alias prints as the text null.
		return alias+" "+login;
	}
	
}
