/*
 * Plugs a C3P0 ComboPooledDataSource into MyBatis by replacing the data source held by the
 * inherited unpooled factory.
 */
package com.ai.ipu.database.datasource;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSourceFactory;

@NonJavaDoc
public class C3P0DataSourceFactory extends UnpooledDataSourceFactory {

	public C3P0DataSourceFactory() {
        this.dataSource = new ComboPooledDataSource();
    }
}
