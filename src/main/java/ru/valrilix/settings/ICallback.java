package ru.valrilix.settings;

/** Обработчик события */
public interface ICallback 
{
    /** Обработка сообщения */
    public void message(int action, Object param);
}
