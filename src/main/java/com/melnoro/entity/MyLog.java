package com.melnoro.entity;

public class MyLog {
}
