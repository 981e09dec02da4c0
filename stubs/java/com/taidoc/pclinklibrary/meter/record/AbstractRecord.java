// Stand-in for the TaiDoc PCLink library: base of the records a meter stores.
package com.taidoc.pclinklibrary.meter.record;

public abstract class AbstractRecord {
}
