package utils;

/**
 * 请求参数（调用处只创建，不读写任何成员）
 */
public class Param {

}
