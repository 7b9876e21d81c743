/*
 * Holds Tasks in a singly linked FIFO queue whose head and tail change only inside synchronized
 * methods. offer appends at the tail and wakes every thread waiting on the queue's monitor. poll
 * takes from the head without blocking and returns null when the queue is empty.
 */
package com.melsabex.assistant.mvcs.common;

import com.melsabex.assistant.mvcs.aidl.Task;

final class TaskQueue {

    private static class Node<E> {
        E    value;
        Node<E> next;

        Node(E value) {
            this(value, null);
        }

        Node(E value, Node<E> next) {
            this.value = value;
            this.next = next;
        }
    }

    private Node<Task> head;
    private Node<Task> tail;

    synchronized Task poll() {
        Node<Task> x = head;
        if (head != null) {
            head = head.next;
            // Clearing tail when the last node leaves restores the both-null empty state that
            // offer checks.
            if (head == null) {
                tail = null;
            }
        }
        return x != null ? x.value : null;
    }

    synchronized void offer(Task e) {
        if (e == null) {
            throw new NullPointerException("null cannot be enqueued");
        }
        Node<Task> x = new Node<Task>(e);
        if (tail != null) {
            tail.next = x;
            tail = x;
        } else if (head != null) {
            // Head and tail must be both null or both set; a head without a tail breaks that rule.
            throw new IllegalStateException("Head present, but no tail");
        } else {
            tail = x;
            head = tail;
        }
        notifyAll();
    }
}
