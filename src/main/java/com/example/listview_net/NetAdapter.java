/*
 * Empty class with no fields or methods.
 */
package com.example.listview_net;

public class NetAdapter {
}
