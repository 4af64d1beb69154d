package com.taobao.pandora.boot.maven;

/**
 * exclude Dependency
 */
public class Exclude extends FilterableDependency {
}
