/*
 * Singly linked list with a head and a tail (nil) that getNext walks round-robin. After the tail
 * it wraps to head, and it returns null when the list is empty. For example, with A and B
 * inserted, calls return A, B, A. All three methods synchronize on the list, so inserts, deletes
 * and the cursor are not interleaved between threads.
 */
package com.lordara.safedb.common;

public class CircularList
{
	Node head = null ;
	Node nil = null ;
	Node current = null ;

	public  synchronized Object getNext() {
		if (current == null)
			current = head ;
		else
			current = current.next ;

		if (current == null)
			current = head ;
		if (current != null)
		    return current.value ;
		else
		    return null ;
	}

	public synchronized void insert(Object o) {

		if(head == null ) {

		    Node node = new Node(o) ;
		    head = node;
		    nil = node;
		} else {
		    Node node = new Node(o);
		    Node temp = nil;
		    nil = node;
		    temp.next = nil;
		}
	}
	public synchronized void delete(Object o)  {

		Node temp1 = head;
		Node temp2 = null;
		while(temp1 != null) {
		    // Matches by identity (==), not by equals, and removes only the first match. Removing
		    // the tail moves nil to its predecessor.
		    if(temp1.value == o) {
			if(temp2 == null) {
			    head = temp1.next;
			} else {
			    temp2.next = temp1.next;
			}
			if(temp1 == nil) {
			    nil = temp2;
			}
			break;
		    }
			temp2 = temp1;
			temp1 = temp1.next;
		}
	}
	public class Node {
		Object value ;
		Node next ;

		public Node(Object o) {
		    value = o ;
		    next = null ;
		}
    }
}
