package com.lordara.safedb.common;

/**
 * SafeDB Agent에서 사용하는 Scheduler를 선언한다.
 * 현재 Scheduler는 CircularList로 처리되나 다른 구현이 필요한 경우 이 클래스를
 * 변경, 구현하면 된다.
 */
public class Scheduler
{
    public static void addObject(Object t)
    {
        threads.insert(t);
    }

    public static void removeObject(Object t)
    {
        threads.delete(t);
    }

    public static Object getObject()
    {
        return threads.getNext();
    }

    private static CircularList threads = new CircularList();
}
