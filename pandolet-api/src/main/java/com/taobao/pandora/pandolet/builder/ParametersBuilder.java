package com.taobao.pandora.pandolet.builder;

/**
 * 通用参数Builder
 */
interface ParametersBuilder<X, Y> {

    /**
     * 设置参数名.
     * 
     * @param name 参数名
     * @return 当前Builder对象
     */
    X name(String name);

    /**
     * 参数为String类型
     * 
     * @param value 参数值
     * @return 当前Builder对象
     */
    X stringValue(String... value);

    /**
     * 参数为boolean类型
     * 
     * @param value 参数值
     * @return 当前Builder对象
     */
    X boolValue(boolean... value);

    /**
     * 参数为byte类型
     * 
     * @param value 参数值
     * @return 当前Builder对象
     */
    X byteValue(byte... value);

    /**
     * 参数为char类型
     * 
     * @param value 参数值
     * @return 当前Builder对象
     */
    X charValue(char... value);

    /**
     * 参数为short类型
     * 
     * @param value 参数值
     * @return 当前Builder对象
     */
    X shortValue(short... value);

    /**
     * 参数为int类型
     * 
     * @param value 参数值
     * @return 当前Builder对象
     */
    X intValue(int... value);

    /**
     * 参数为long类型
     * 
     * @param value 参数值
     * @return 当前Builder对象
     */
    X longValue(long... value);

    /**
     * 参数为double类型
     * 
     * @param value 参数值
     * @return 当前Builder对象
     */
    X doubleValue(double... value);

    /**
     * 参数为float类型
     * 
     * @param value 参数值
     * @return 当前Builder对象
     */
    X floatValue(float... value);

    /**
     * 构建Response或Request.
     * 
     * @return PandoletRequest/PandoletResponse
     */
    Y build();
}
