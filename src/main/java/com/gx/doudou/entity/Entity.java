package com.gx.doudou.entity;

/**
 * 实体基类
 */
public class Entity
{

}
