/*
 * Holds only a test batch number string and no other state.
 */
package com.selrovia.hospital.bean;

public class TestPaperBean {

    /**
     * testBatchNumber	测试批号
     *
     */
    public String testBatchNumber;
}
