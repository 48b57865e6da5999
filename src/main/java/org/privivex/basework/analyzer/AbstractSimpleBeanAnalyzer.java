/*
 * Builds SimpleBean maps from a shared resources map of form values keyed by column form names.
 * createSingleBean walks a table's columns and copies each matching value, with separate handling
 * for blob columns, annex-type columns and all others. createMultiBean reads a comma-separated
 * list of row indices from a counter entry and builds one single bean per index, adding "_index"
 * to every looked-up key. Subclasses must assign resources before any call, and renew merges
 * further entries into it.
 */
package org.privivex.basework.analyzer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.privivex.basework.Column;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.Table;
import org.privivex.basework.impl.SimpleBeanImpl;
import org.privivex.mine.StringTool;
import org.privivex.mine.annex.AnnexItem;
import org.privivex.mine.annex.AttFileItem;
import org.privivex.mine.types.Type;

public abstract class AbstractSimpleBeanAnalyzer implements SimpleBeanAnalyzer {

	/**
	 * Stays null until a subclass constructor assigns it; every method here dereferences it.
	 */
	protected Map resources = null;

	public SimpleBean createSingleBean( Table table ) {
		return this.createSingleBean( table, "" );
	}

	/**
	 * suffix is "" for a single bean and "_" plus a row index for a multi row, so with suffix "_3"
	 * the column "name" is read from key "name_3".
	 */
	private SimpleBean createSingleBean( Table table, String suffix ) {

		SimpleBean bean = new SimpleBeanImpl();
		
		List list = table.columns();
		for ( int i = 0; i < list.size(); i++ ) {
			Column column = ( Column ) list.get( i );

			// In a multi row, a primary key whose value is missing or empty has its suffixed key
			// name recorded under MULTIKEYIDX; when several keys qualify, the last one wins.
			if ( column.isPrimaryKey() && !suffix.equals( "" ) ) {
				String val = StringTool.checkString( resources.get( column.getFormName() + suffix ) );
				if ( val.equals( "" ) ) {
					bean.getResource().put( SimpleBean.MULTIKEYIDX, column.getFormName() + suffix );
				}
			}

			Type type = column.getType();
			String temp = ( String ) resources.get( column.getFormName() + suffix );

			// With an annex item present, a blob is taken as the input stream of the attached file
			// under the suffixed name; otherwise the raw string is stored as bytes in the platform
			// default charset.
			if ( "blob".equals( column.getType().toString() ) ) {

				if(resources.containsKey(AnnexItem.ANNEX)){
					
					AnnexItem annexItem = (AnnexItem) resources.get(AnnexItem.ANNEX);
					AttFileItem blobFile = annexItem.getAnnexFile( column.getFormName() + suffix );
					if ( blobFile != null ) {
						try {
							bean.getResource().put( column.getFormName(), blobFile.getInputStream() );
						} catch ( IOException ex ) {
							// On IOException the column is left out of the bean, and the loop goes
							// on.
							ex.printStackTrace( System.out );
						}
					}
					
				}else{
					if ( temp != null ) {
						bean.getResource().put( column.getFormName(), temp.getBytes() );
					}
				}
				
			} else if ( "annex".equals( type.toString() ) || "restrictannex".equals( type.toString() ) || "freeannex".equals( type.toString() ) ) {

				// Annex-type columns store the suffixed key name itself rather than a value.
				bean.getResource().put( column.getFormName(), column.getFormName() + suffix );

			} else if ( resources.containsKey( column.getFormName() + suffix ) ) {

				String _value = StringTool.checkString( temp );

				if ( column.isPrimaryKey() ) {
					bean.getResource().put( column.getFormName(), _value );
				} else {
					if ( column.isNumber() ) {
						// A number column whose value is the empty string is omitted, while key
						// and text columns keep an empty string.
						if ( !_value.equals( "" ) ) {
							bean.getResource().put( column.getFormName(), _value );
						}
					} else {
						bean.getResource().put( column.getFormName(), _value );
					}
				}

			}
			
		}
		
		// The annex item is copied onto the bean, so attachments stay reachable from it.
		if(resources.containsKey(AnnexItem.ANNEX)){
			bean.getResource().put(AnnexItem.ANNEX, resources.get(AnnexItem.ANNEX));
		}

		return bean;
	}

	/**
	 * For counter "1,,3" the split gives "1", "" and "3"; the empty part is skipped, so beans for
	 * "_1" and "_3" go into a list under SimpleBean.KEY. A missing counter logs to stderr, and the
	 * bean is returned without that list.
	 */
	public SimpleBean createMultiBean( Table table, String counterName ) {

		SimpleBean bean = new SimpleBeanImpl();

		if ( resources.get( counterName ) != null ) {
			String count = ( String ) resources.get( counterName );
			if ( !count.equals( "" ) ) {

				String[] parts = count.split( "," );

				List list = new ArrayList();
				for ( int i = 0; i < parts.length; i++ ) {

					if ( !StringTool.checkString( parts[ i ] ).equals( "" ) ) {
						list.add( createSingleBean( table, "_" + parts[ i ] ) );
					}

				}

				bean.getResource().put( SimpleBean.KEY, list );

			}

		} else {
			System.err.println( "create multi bean failure,please check counterName '" + counterName + "' up." );
		}

		if(resources.containsKey(AnnexItem.ANNEX)){
			bean.getResource().put(AnnexItem.ANNEX, resources.get(AnnexItem.ANNEX));
		}
		
		return bean;
	}

	/**
	 * A null map is ignored; on equal keys the new entries overwrite existing values.
	 */
	public void renew( Map map ) {
		if ( map != null ) {
			this.resources.putAll( map );
		}
	}

}
