/*
 * Stores uploaded attachment files on disk under one of two homes and builds the AnnexInfoImpl
 * records that describe them. The restricted home is context joined to restricthome, the free home
 * is freehome alone, and setHome and setFreeHome must be called before saving so the checks at the
 * top of each method pass. Each saved file gets a unique name ending in ".data" and goes into the
 * newest numbered subfolder, and a new folder is started once that one reaches annexFolderSize
 * entries. Reads, downloads and deletions find records through the select methods and then rebuild
 * the file path from the record's location, repository and true name.
 */
package org.privivex.mine.annex.transactor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.privivex.mine.SequenceGenerator;
import org.privivex.mine.StringTool;
import org.privivex.mine.annex.AnnexInfo;
import org.privivex.mine.annex.AnnexInfoImpl;
import org.privivex.mine.annex.AnnexItem;
import org.privivex.mine.annex.AttFileItem;

public class AnnexTransactorOnlyForCatalog implements AnnexTransactor {
	
	/**
	 * Base directory: the restricted home is this value followed directly by restricthome, and
	 * clone puts its temp-store copies under it.
	 */
	private String context;
	/**
	 * Appended to context to form the restricted home; it is also the prefix of the link string of
	 * every record that save builds.
	 */
	private String restricthome;
	/**
	 * Used alone as the home when useFreeHome is set, or when a record's location is "free".
	 */
	private String freehome;
	/**
	 * The current folder's entry count (files and subfolders) is compared with this value, and
	 * once it is reached the save methods move to the next numbered folder.
	 */
	private int annexFolderSize = 100;//附件文件夹的容量.
	private boolean useFreeHome = false;
	/**
	 * Kept in step with useFreeHome by setFreeHome and copied into each saved record, so later
	 * reads resolve the same home the file was written to.
	 */
	private String location = "restrict";
	private String annexExt = "";
	
	/**
	 * A size of zero or less keeps the default of 100; for example, new
	 * AnnexTransactorOnlyForCatalog(0) still caps each folder at 100 entries.
	 */
	public AnnexTransactorOnlyForCatalog(int size){
		super();
		if(size>0)
			this.annexFolderSize = size;
	}
	
	public AnnexTransactorOnlyForCatalog(){
		super();
	}
	
	@Override
	public void needHelp(Object mne){
	}

	@Override
	public void setHome(String context,String restricthome,String freehome) {
		this.context = context;
		this.restricthome = restricthome;
		this.freehome = freehome;
	}
	
	@Override
	public void setFreeHome(boolean useFreeHome){
		this.useFreeHome = useFreeHome;
		if(this.useFreeHome){
			this.location = "free";
		}else{
			this.location = "restrict";
		}
	}

	@Override
	public void setAnnexExt(String ext) {
		this.annexExt = StringTool.checkString(ext);
	}
	
	/*
	 * 将附件复制到 temp-store 下,临时文件不存在或修改时间不一致时重新复制.
	 */
	@Override
	public AnnexInfo clone(String id) throws AnnexTransactorException {
		// Only the home picked by the current useFreeHome setting is checked here, while the file
		// itself is resolved below from the record's stored location.
		if(!this.useFreeHome&&StringTool.checkString(restricthome).equals(""))
			throw new AnnexTransactorException("please set right restricthome.");
		if(this.useFreeHome&&StringTool.checkString(freehome).equals(""))
			throw new AnnexTransactorException("please set right freehome.");
		AnnexInfo annexInfo = this.select(id);
		if(annexInfo==null)
			throw new AnnexTransactorException("not found annex '" + id + "'.");
		
		// The restricted home is context and restricthome joined with no separator, so one of them
		// must supply it: context "/srv/app" plus restricthome "/annex" gives "/srv/app/annex".
		// The home is picked by the record's stored location, not by the current useFreeHome setting.
		String home = "free".equals(annexInfo.getLocation())?this.freehome:this.context+this.restricthome;
		String fileName = annexInfo.getTrueName();
		String repository = annexInfo.getRepository();
		BufferedInputStream input = null;
		BufferedOutputStream outstream = null;
		try
	    {
			// Source path is home/repository/trueName, for example "/srv/app/annex" + "0000000003"
			// + "abc.data".
			File file = new File(new File(home,repository),fileName);
			long modifytime = file.lastModified();
	        File tempfile = null;
			// Copies mirror the repository folder under context/temp-store, and mkdirs creates any
			// missing parents.
			File tempfolder = new File(new File(this.context,"temp-store"),repository);
			if(!tempfolder.exists())
				tempfolder.mkdirs();
			tempfile = new File(tempfolder,fileName);
	        // The copy is stamped with the source's modification time, and a later call compares
	        // the two times to decide whether to delete and copy again.
	        if(!tempfile.exists()){
	          if(!tempfile.createNewFile())
	        	  throw new AnnexTransactorException("clone annex '" + annexInfo.getID() + "' error");
	          tempfile.setLastModified(modifytime);
	          input = new BufferedInputStream(new FileInputStream(file));
	          byte content[] = new byte[input.available()];
	   	      input.read(content);
	   	      outstream = new BufferedOutputStream(new FileOutputStream(tempfile));
	   	      outstream.write(content);
	        }else if(modifytime!=tempfile.lastModified()){
	          tempfile.delete();
	          if(!tempfile.createNewFile())
	        	  throw new AnnexTransactorException("clone annex '" + annexInfo.getID() + "' error");
	          tempfile.setLastModified(modifytime);
	          input = new BufferedInputStream(new FileInputStream(file));
	          byte content[] = new byte[input.available()];
	   	      input.read(content);
	   	      outstream = new BufferedOutputStream(new FileOutputStream(tempfile));
	   	      outstream.write(content);
	        }
			// The link is relative to context, for example "temp-store/0000000003/abc.data", and
			// it is set whether or not a copy was made in this call.
			annexInfo.setLinkString("temp-store/" + repository + "/" + annexInfo.getTrueName());
	    }catch(Exception ex){
	      throw new AnnexTransactorException("clone annex '" + annexInfo.getID() + "' error",ex);
	    }finally{
	      if(input != null)
	        try{
	        	input.close();
	        }
	        catch(Exception ex){
	          System.err.println("inputstream close exception.");
	        }
	      if(outstream != null)
	        try{
	        	// The flush pushes the buffered bytes into the temp file before the stream closes.
	        	outstream.flush();
	        	outstream.close();
	        }catch(Exception ex){
	          System.err.println("outstream close exception.");
	        }
	    }
		return annexInfo;
	}
	
	@Override
	public List save(AnnexItem anninfo,String fName) throws AnnexTransactorException{
		// Context is required only in restricted mode, because the free home doesn't use it.
		if(!this.useFreeHome&&StringTool.checkString(context).equals(""))
			throw new AnnexTransactorException("please set right context.");
		if(!this.useFreeHome&&StringTool.checkString(restricthome).equals(""))
			throw new AnnexTransactorException("please set right restricthome.");
		if(this.useFreeHome&&StringTool.checkString(freehome).equals(""))
			throw new AnnexTransactorException("please set right freehome.");
		// A null anninfo stops here through the short-circuit, before getResource is called.
		if(anninfo==null||anninfo.getResource().isEmpty())
			throw new AnnexTransactorException("attempt to save empty annex.");
		if(StringTool.checkString(fName).equals(""))
			throw new AnnexTransactorException("illegal argument fileName '" + fName + "'.");

		List resultList = new ArrayList();
		Map temp = anninfo.getResource();
		// The map stored under AnnexItem.ANNEX holds the uploads as AttFileItem values keyed by
		// field name; if fName is not a key, nothing is written and an empty list is returned.
		Map files = (Map)temp.get(AnnexItem.ANNEX);
		if(files.containsKey(fName)){
			AttFileItem attfileitem = null;
			String trueFileName = null;
			//创建附件保存地址的目录.
			String folderOrdinalNumber = null;
			String home = this.useFreeHome?this.freehome:this.context+this.restricthome;
				try{
					// Picks the newest numbered folder under home. If that folder exists and is
					// full, SequenceGenerator, started from its name and width, gives the next
					// name. If it doesn't exist (for example "0000000000" in an empty home), it is
					// created. A relative home takes the else branch, where createFolder reports
					// false, so the save fails.
					folderOrdinalNumber = getMaxFolderNumber(home);
					File folder = new File(home,folderOrdinalNumber);
					if(folder.isAbsolute()&&folder.exists()){
						//判断文件夹内容是否超过限制容量.
						if(folder.list()!=null&&folder.list().length>=this.annexFolderSize){
							//如果文件夹内容已超过限制容量则创建新的目录;
							SequenceGenerator sn = new SequenceGenerator(folderOrdinalNumber,folderOrdinalNumber.length());
							folderOrdinalNumber = sn.nextSequence();
							this.createFolder(home,folderOrdinalNumber);//创建新的目录
						}
					}else{
						if(!this.createFolder(home,folderOrdinalNumber))//创建相应文件夹
							throw new AnnexTransactorException("create folder " + folderOrdinalNumber + " error.");
					}
					// The path is the folder wrapped in slashes, for example "/0000000004/", and
					// is stored in the record and used in the link.
					String path = "/" + folderOrdinalNumber + "/";
					attfileitem = (AttFileItem)files.get(fName);
					// The unique string plus ".data" serves as both the record id and the stored
					// file name; the original name survives only in the record name as fact name
					// plus "." plus extension.
					trueFileName = StringTool.getUniqueString();
					trueFileName = trueFileName + ".data";
					this.saveTrueFile(home,folderOrdinalNumber,trueFileName,attfileitem);
					//生成附件对象
					AnnexInfoImpl annexInfo = new AnnexInfoImpl();
					annexInfo.setId(trueFileName);
					annexInfo.setName(attfileitem.getFileFactName() + "." + attfileitem.getFileExt());
					annexInfo.setTrueName(trueFileName);
					annexInfo.setRepository(folderOrdinalNumber);
					annexInfo.setPath(path);
					annexInfo.setLocation(location);
					annexInfo.setFieldName(fName);
					// The link is restricthome + path + trueName, for example "/annex" +
					// "/0000000004/" + "k2.data" gives "/annex/0000000004/k2.data".
					annexInfo.setLinkString(this.restricthome + path + trueFileName);
					resultList.add(annexInfo);
				}catch(Exception e){
					throw new AnnexTransactorException("save annex error.",e);
				}
		}
		return resultList;
	}
	
	/*
	 * 保存除 fName 中包含的字段以外的所有附件.
	 */
	@Override
	public List savebut(AnnexItem anninfo,String fName) throws AnnexTransactorException{
		if(!this.useFreeHome&&StringTool.checkString(context).equals(""))
			throw new AnnexTransactorException("please set right context.");
		if(!this.useFreeHome&&StringTool.checkString(restricthome).equals(""))
			throw new AnnexTransactorException("please set right restricthome.");
		if(this.useFreeHome&&StringTool.checkString(freehome).equals(""))
			throw new AnnexTransactorException("please set right freehome.");
		if(anninfo==null||anninfo.getResource().isEmpty())
			throw new AnnexTransactorException("Attempt to save invalid Annex");
		List resultList = new ArrayList();
		Map temp = anninfo.getResource();
		Map files = (Map)temp.get(AnnexItem.ANNEX);
		Iterator iter = files.keySet().iterator();
		while(iter.hasNext()){
			String fkey = (String)iter.next();
			// A key is skipped when it occurs anywhere inside fName as a substring, so fName can
			// list several fields. For example, fName "photo,doc" skips the keys "photo" and
			// "doc", and it also skips a key "ph".
			if(StringTool.checkString(fName).indexOf(fkey)!=-1){
				continue;
			}
			AttFileItem attfileitem = null;
			String trueFileName = null;
			//创建附件保存地址的目录.
			String folderOrdinalNumber = null;
			// The folder is chosen again for each file, so one batch can move on to a new folder
			// partway through once the current one reaches capacity.
			String home = this.useFreeHome?this.freehome:this.context+this.restricthome;
				try{
					folderOrdinalNumber = getMaxFolderNumber(home);
					File folder = new File(home,folderOrdinalNumber);
					if(folder.isAbsolute()&&folder.exists()){
						//判断文件夹内容是否超过限制容量.
						if(folder.list()!=null&&folder.list().length>=this.annexFolderSize){
							//如果文件夹内容已超过限制容量则创建新的目录;
							SequenceGenerator sn = new SequenceGenerator(folderOrdinalNumber,folderOrdinalNumber.length());
							folderOrdinalNumber = sn.nextSequence();
							this.createFolder(home,folderOrdinalNumber);//创建新的目录
						}
					}else{
						if(!this.createFolder(home,folderOrdinalNumber))//创建相应文件夹
							throw new AnnexTransactorException("create folder " + folderOrdinalNumber + " error.");
					}
					String path = "/" + folderOrdinalNumber + "/";
					attfileitem = (AttFileItem)files.get(fkey);
					trueFileName = StringTool.getUniqueString();
					trueFileName = trueFileName + ".data";
					this.saveTrueFile(home,folderOrdinalNumber,trueFileName,attfileitem);
					//生成附件对象
					AnnexInfoImpl annexInfo = new AnnexInfoImpl();
					annexInfo.setId(trueFileName);
					annexInfo.setName(attfileitem.getFileFactName() + "." + attfileitem.getFileExt());
					annexInfo.setTrueName(trueFileName);
					annexInfo.setRepository(folderOrdinalNumber);
					annexInfo.setPath(path);
					annexInfo.setLocation(location);
					annexInfo.setFieldName(fkey);
					annexInfo.setLinkString(this.restricthome + path + trueFileName);
					resultList.add(annexInfo);
				}catch(Exception e){
					throw new AnnexTransactorException("save annex error.",e);
				}
		}
		return resultList;
	}
	
	@Override
	public List save(AnnexItem anninfo,String fName,String ofieldName) throws AnnexTransactorException{
		if(!this.useFreeHome&&StringTool.checkString(context).equals(""))
			throw new AnnexTransactorException("please set right context.");
		if(!this.useFreeHome&&StringTool.checkString(restricthome).equals(""))
			throw new AnnexTransactorException("please set right restricthome.");
		if(this.useFreeHome&&StringTool.checkString(freehome).equals(""))
			throw new AnnexTransactorException("please set right freehome.");
		if(anninfo==null||anninfo.getResource().isEmpty())
			throw new AnnexTransactorException("Attempt to save invalid Annex");
		List resultList = new ArrayList();
		Map temp = anninfo.getResource();
		Map files = (Map)temp.get(AnnexItem.ANNEX);
		Iterator iter = files.keySet().iterator();
		while(iter.hasNext()){
			String fkey = (String)iter.next();
			// Only the file under the key fName is saved, and its record gets ofieldName as its
			// field name.
			if(!fkey.equals(StringTool.checkString(fName))){
				continue;
			}
			AttFileItem attfileitem = null;
			String trueFileName = null;
			//创建附件保存地址的目录.
			String folderOrdinalNumber = null;
			// Uses the same folder choice, file naming and record building as the other save
			// methods, but for the single matching key.
			String home = this.useFreeHome?this.freehome:this.context+this.restricthome;
				try{
					folderOrdinalNumber = getMaxFolderNumber(home);
					File folder = new File(home,folderOrdinalNumber);
					if(folder.isAbsolute()&&folder.exists()){
						//判断文件夹内容是否超过限制容量.
						if(folder.list()!=null&&folder.list().length>=this.annexFolderSize){
							//如果文件夹内容已超过限制容量则创建新的目录;
							SequenceGenerator sn = new SequenceGenerator(folderOrdinalNumber,folderOrdinalNumber.length());
							folderOrdinalNumber = sn.nextSequence();
							this.createFolder(home,folderOrdinalNumber);//创建新的目录
						}
					}else{
						if(!this.createFolder(home,folderOrdinalNumber))//创建相应文件夹
							throw new AnnexTransactorException("create folder " + folderOrdinalNumber + " error.");
					}
					String path = "/" + folderOrdinalNumber + "/";
					attfileitem = (AttFileItem)files.get(fkey);
					trueFileName = StringTool.getUniqueString();
					trueFileName = trueFileName + ".data";
					this.saveTrueFile(home,folderOrdinalNumber,trueFileName,attfileitem);
					//生成附件对象
					AnnexInfoImpl annexInfo = new AnnexInfoImpl();
					annexInfo.setId(trueFileName);
					annexInfo.setName(attfileitem.getFileFactName() + "." + attfileitem.getFileExt());
					annexInfo.setTrueName(trueFileName);
					annexInfo.setRepository(folderOrdinalNumber);
					annexInfo.setPath(path);
					annexInfo.setLocation(location);
					annexInfo.setFieldName(ofieldName);
					annexInfo.setLinkString(this.restricthome + path + trueFileName);
					resultList.add(annexInfo);
				}catch(Exception e){
					throw new AnnexTransactorException("save annex error.",e);
				}
		}
		return resultList;
	}
	
	@Override
	public List save(AnnexItem anninfo) throws AnnexTransactorException{
		if(!this.useFreeHome&&StringTool.checkString(context).equals(""))
			throw new AnnexTransactorException("please set right context.");
		if(!this.useFreeHome&&StringTool.checkString(restricthome).equals(""))
			throw new AnnexTransactorException("please set right restricthome.");
		if(this.useFreeHome&&StringTool.checkString(freehome).equals(""))
			throw new AnnexTransactorException("please set right freehome.");
		List resultList = new ArrayList();
		PreparedStatement ptmt = null;
		//创建附件保存地址的目录.
		String folderOrdinalNumber = null;
		AttFileItem attfileitem = null;
		String trueFileName = null;
		String home = this.useFreeHome?this.freehome:this.context+this.restricthome;
		
			try{
				// Unlike the other save methods, no null or empty check runs on anninfo before
				// this call.
				Map temp = anninfo.getResource();
				folderOrdinalNumber = getMaxFolderNumber(home);
				File folder = new File(home,folderOrdinalNumber);
				if(folder.isAbsolute()&&folder.exists()){
					//判断文件夹内容是否超过限制容量.
					if(folder.list()!=null&&folder.list().length>=this.annexFolderSize){
						//如果文件夹内容已超过限制容量则创建新的目录;
						SequenceGenerator sn = new SequenceGenerator(folderOrdinalNumber,folderOrdinalNumber.length());
						folderOrdinalNumber = sn.nextSequence();
						this.createFolder(home,folderOrdinalNumber);//创建新的目录
					}
				}else{
					if(!this.createFolder(home,folderOrdinalNumber))//创建相应文件夹
						throw new AnnexTransactorException("create folder " + folderOrdinalNumber + " error.");
				}
				String path = "/" + folderOrdinalNumber + "/";
				Map files = (Map)temp.get(AnnexItem.ANNEX);
				Iterator iter = files.keySet().iterator();
				while(iter.hasNext()){
					String fkey = (String)iter.next();
					attfileitem = (AttFileItem)files.get(fkey);
					trueFileName = StringTool.getUniqueString();
					trueFileName = trueFileName + ".data";
					this.saveTrueFile(home,folderOrdinalNumber,trueFileName,attfileitem);
				
					//生成附件对象
					AnnexInfoImpl annexInfo = new AnnexInfoImpl();	
					annexInfo.setId(trueFileName);
					annexInfo.setName(attfileitem.getFileFactName() + "." + attfileitem.getFileExt());
					annexInfo.setTrueName(trueFileName);
					annexInfo.setRepository(folderOrdinalNumber);
					annexInfo.setPath(path);
					annexInfo.setLocation(location);
					annexInfo.setFieldName(fkey);
					annexInfo.setLinkString(this.restricthome + path + trueFileName);
					resultList.add(annexInfo);
				}
			}catch(Exception e){
				throw new AnnexTransactorException("save annex error.",e);
			}finally{
					if(ptmt!=null)
						try{
							ptmt.close();
							ptmt = null;
						}catch(Exception e){
							e.printStackTrace(System.out);
						}
	      }
		return resultList;
	}

	@Override
	public void copy(AnnexInfo anninfo) throws AnnexTransactorException{
		if(!this.useFreeHome&&StringTool.checkString(context).equals(""))
			throw new AnnexTransactorException("please set right context.");
		if(!this.useFreeHome&&StringTool.checkString(restricthome).equals(""))
			throw new AnnexTransactorException("please set right restricthome.");
		if(this.useFreeHome&&StringTool.checkString(freehome).equals(""))
			throw new AnnexTransactorException("please set right freehome.");
		//创建附件保存地址的目录.
		String folderOrdinalNumber = null;
		String trueFileName = null;
		String home = this.useFreeHome?this.freehome:this.context+this.restricthome;
		
			try{
				folderOrdinalNumber = getMaxFolderNumber(home);
				File folder = new File(home,folderOrdinalNumber);
				if(folder.isAbsolute()&&folder.exists()){
					//判断文件夹内容是否超过限制容量.
					if(folder.list()!=null&&folder.list().length>=this.annexFolderSize){
						//如果文件夹内容已超过限制容量则创建新的目录;
						SequenceGenerator sn = new SequenceGenerator(folderOrdinalNumber,folderOrdinalNumber.length());
						folderOrdinalNumber = sn.nextSequence();
						this.createFolder(home,folderOrdinalNumber);//创建新的目录
					}
				}else{
					if(!this.createFolder(home,folderOrdinalNumber))//创建相应文件夹
						throw new AnnexTransactorException("create folder " + folderOrdinalNumber + " error.");
				}
				String path = "/" + folderOrdinalNumber + "/";
				//保存附件.
				trueFileName = StringTool.getUniqueString();
				trueFileName = trueFileName + ".data";
				this.saveTrueFile(home,folderOrdinalNumber,trueFileName,anninfo.getContent());
				
			}catch(Exception e){
				throw new AnnexTransactorException("copy annex error.",e);
			}
	}
	
	@Override
	public void delete(String annexID) throws AnnexTransactorException {
		// The id is treated as a file path, and it is deleted only if it resolves inside one of
		// the homes; a path that does not exist is ignored.
		File myFile = new File(annexID);
		if(!this.isInsideHome(myFile))
			throw new AnnexTransactorException("annex '" + annexID + "' is not in annex home.");
		if(myFile.exists())
			myFile.delete();
	  
	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing. Adding the separator to the prefix
	 * stops "/data/annex2/x" from counting as inside "/data/annex", and the home directory itself
	 * never matches. A null freehome is skipped, and any IOException gives false.
	 */
	private boolean isInsideHome(File file){
		String[] homes = {this.freehome, this.context+this.restricthome};
		try{
			String target = file.getCanonicalPath();
			for(int i=0;i<homes.length;i++){
				if(homes[i]==null)
					continue;
				String base = new File(homes[i]).getCanonicalPath();
				String prefix = base.endsWith(File.separator)?base:base+File.separator;
				if(target.startsWith(prefix))
					return true;
			}
		}catch(IOException e){
			return false;
		}
		return false;
	}

	@Override
	public void delete(String fObject, String fId) throws AnnexTransactorException {
		if(!this.useFreeHome&&StringTool.checkString(context).equals(""))
			throw new AnnexTransactorException("please set right context.");
		if(!this.useFreeHome&&StringTool.checkString(restricthome).equals(""))
			throw new AnnexTransactorException("please set right restricthome.");
		if(this.useFreeHome&&StringTool.checkString(freehome).equals(""))
			throw new AnnexTransactorException("please set right freehome.");
		try{
			List list = this.select(fObject,fId);
			
			for(int i=0;i<list.size();i++){
				AnnexInfo annexInfo = (AnnexInfo)list.get(i);
				this.deleteTrueFile("free".equals(annexInfo.getLocation()),annexInfo.getRepository(),annexInfo.getTrueName());
				
			}
			
		}catch(Exception e){
			throw new AnnexTransactorException("delete annex error.",e);
		}
	}
	
	/**
	 * The result of createNewFile is not checked, and FileOutputStream opens the path either way;
	 * exceptions go to the caller, which wraps them.
	 */
	private void saveTrueFile(String homePath,String path,String tName,byte[] content)throws Exception{
		File temp = new File(new File(homePath,path),tName);
    	temp.createNewFile();
    	BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(temp));
    	os.write(content);
    	os.flush();
		os.close();
	}
	
	/**
	 * Copies the upload stream into the file in 8 KB chunks, and closes the input before flushing
	 * and closing the output.
	 */
	private void saveTrueFile(String homePath,String path,String tName,AttFileItem item)throws Exception{
		File temp = new File(new File(homePath,path),tName);
    	temp.createNewFile();
    	BufferedInputStream is = new BufferedInputStream(item.getInputStream());
    	BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(temp));
    	int count = 0;
		byte[] b = new byte[8192];
		while((count=is.read(b))!=-1){
			os.write(b,0,count);
		}
		is.close();
		os.flush();
		os.close();
	}
	
	private void removeTrueFile(String homePath,String path,String tName){
		try{
			File temp = new File(new File(homePath,path),tName);
			if(temp.exists())
				temp.delete();
		}catch(Exception e){
			e.printStackTrace(System.out);
		}
	}
	
	private void deleteTrueFile(boolean isfree,String path,String tName) throws AnnexTransactorException{
		// The flag chooses between freehome and context+restricthome, in the same way as clone and
		// download.
		String homePath = isfree?this.freehome:this.context+this.restricthome;
		File myFile = new File(new File(homePath,path),tName);
		if(myFile.exists())
			myFile.delete();
		else
			System.out.println("remove true file warning: not found annex '" + tName + "' in folder that U wanna delete");
	}

	@Override
	public AnnexInfo select(String annexID) {
		return null;
	}

	@Override
	public List select(String fObject, String fId) {
		
		return null;
	}

	@Override
	public AnnexInfo select(String fObject, String fields, String fId) {
		return null;
	}

	@Override
	public List selects(String fObject, String fields, String fId) {
		
		return null;
	}	
	
	//创建附件文件夹.
	private boolean createFolder(String home,String folderName){
		File file = new File(home,folderName);
		//文件不存在时创建此文件夹.
		if(!file.exists()){
			file.mkdirs();
		}
		if(file.exists()&&file.isAbsolute())
			return true;
		return false;
	}
	
	private AnnexInfo initAnnexInfo(Map info){
		AnnexInfoImpl annex = null;
		if(info!=null){
			annex = new AnnexInfoImpl();
			annex.setId((String)info.get("XSYSTEM_ANNEX_ID"));
			annex.setName((String)info.get("ANNEX_NAME"));
			annex.setType((String)info.get("ANNEX_STYLE"));
			annex.setFullName((String)info.get("ANNEX_NAME") + "." + (String)info.get("ANNEX_STYLE"));
			annex.setRepository((String)info.get("ANNEX_FOLDER"));
			annex.setTrueName((String)info.get("XSYSTEM_ANNEX_ID") + ".data");
			annex.setLocation((String)info.get("ANNEX_LOCATION"));
			annex.setPath((String)info.get("ANNEX_PATH"));
			annex.setLinkString((String)info.get("ANNEX_PATH") + annex.getTrueName());
			annex.setFieldName((String)info.get("ANNEX_OBJECT_FIELD"));
			annex.setObjectID((String)info.get("FK_ANNEX_ID"));
			annex.setObjectName((String)info.get("ANNEX_OBJECT"));
		}
		return annex;
	}

	@Override
	public byte[] annexConent(String annexID) throws AnnexTransactorException {
		AnnexInfo annexInfo = this.select(annexID);
		if(annexInfo==null)
			throw new AnnexTransactorException("not found annex '" + annexID + "'.");
		String home = "free".equals(annexInfo.getLocation())?this.freehome:this.context+this.restricthome;
		try{
			File file = new File(new File(home,annexInfo.getRepository()),annexInfo.getTrueName());
			BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
			byte[] temp = new byte[input.available()];
			input.read(temp);
			input.close();
			return temp;
		}catch(FileNotFoundException e){
			throw new AnnexTransactorException(" annex '" + annexID + ".file' not found.",e);
		}catch(IOException e){
			throw new AnnexTransactorException("get annex '" + annexID + ".file' content erorr.",e);
		}
	}
	
	@Override
	public byte[] annexConent(AnnexInfo anninfo) throws AnnexTransactorException {
		if(anninfo!=null)
			return this.annexConent(anninfo.getID());
		throw new AnnexTransactorException("annex is null.");
	}
	
	@Override
	public List getAllAnnex(){
		return null;
	}
	
	/**
	 * 得到最新的文件夹顺序号.
	 */
	private String getMaxFolderNumber(String home){
		// Returned when home has no numbered folders or cannot be listed, since listFiles gives
		// null for a path that is not a directory.
		String maxNumber = "0000000000";
		// The numbered folders have names of one width, so the last in sorted order is the newest.
		File[] folders = new File(home).listFiles(new FileFilter(){
			public boolean accept(File file){
				// Only directories whose names are all digits count; a folder such as "tmp" or
				// "0001a" is ignored.
				return file.isDirectory()&&file.getName().matches("[0-9]+");
			}
		});
		if(folders!=null&&folders.length>0){
			// File sorting compares path names as text, so "0000000010" comes after "0000000009"
			// as long as the names share the same width.
			Arrays.sort(folders);
			maxNumber = folders[folders.length-1].getName();
		}
		return maxNumber;
	}

	@Override
	public void download(String id, HttpServletResponse response)throws AnnexTransactorException {
		if(!this.useFreeHome&&StringTool.checkString(context).equals(""))
			throw new AnnexTransactorException("please set right context.");
		if(!this.useFreeHome&&StringTool.checkString(restricthome).equals(""))
			throw new AnnexTransactorException("please set right restricthome.");
		if(this.useFreeHome&&StringTool.checkString(freehome).equals(""))
			throw new AnnexTransactorException("please set right freehome.");
		AnnexInfo annexInfo = this.select(id);
		if(annexInfo==null)
			throw new AnnexTransactorException("not found annex '" + id + "'.");
		String fileLabel = annexInfo.getFullName();
		String fileName = annexInfo.getTrueName();
		String repository = annexInfo.getRepository();
		String home = "free".equals(annexInfo.getLocation())?this.freehome:this.context+this.restricthome;
		try{
			File file = new File(new File(home,repository),fileName);
			BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
		       
		    // The label is URL-encoded as UTF-8, so "my file.pdf" becomes "my+file.pdf" in the
		    // header.
		    String head = "attachment; filename=" + URLEncoder.encode(fileLabel, "UTF-8");
		    response.setHeader("Content-Disposition", head);
		    response.setContentType("application/x-msdownload");
		    response.setContentLength(input.available());
		    BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream());
		    int count = 0;
		    byte[] b = new byte[8192];
		    while((count=input.read(b))!=-1){
		    	out.write(b,0,count);
		    }
		    input.close();
		    out.flush();
		    out.close();
		}catch(FileNotFoundException e){
			// A missing file is answered with a short HTML page that shows an alert, instead of an
			// exception to the caller.
			try{
				response.setContentType("text/html;charset=UTF-8");
				response.getWriter().println("<script>");
				response.getWriter().println("alert(\"您要下载的附件并不存在\");");
				response.getWriter().println("</script>");    
			}catch(IOException ee){
				ee.printStackTrace(System.out);
			}
		}catch(IOException e){
		}
	}
}
