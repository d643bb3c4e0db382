// Stand-in for the platform's query result set: the rows ORM.queryDataSet read; closing frees nothing.
package kd.bos.algo;

public interface DataSet extends AutoCloseable {
    @Override
    void close();
}
